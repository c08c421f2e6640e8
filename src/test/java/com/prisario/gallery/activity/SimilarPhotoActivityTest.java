/*
 * Tests the similar-photo screen fed by the real scan screen. setUp writes five scene pictures and
 * one plain red picture, scans all six, lets SimilarPhotoScanActivity finish, and builds
 * SimilarPhotoActivity from the intent it started. The list then holds seven rows, two group
 * headers and five pictures. Each test checks that every picture but the first of each group is
 * ticked, three in all, then deletes or hides that selection. After either action the list keeps
 * four rows, two headers with their unticked picture each, and three images remain in the gallery.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppPreferences;
import app.core.SimilarPhotoScannerTest;
import app.gallery.adapter.SelectableSubsetGroupAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoActivityTest {
    private File dir;
    private SimilarPhotoActivity similar;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        dir = new File(TestMedia.folder(), "Trip");
        // The file names tell the scene variants apart; red.jpg is the one picture that must never
        // end up selected.
        SimilarPhotoScannerTest.scene(dir, "scene.jpg", 160, 120, false, 0);
        SimilarPhotoScannerTest.scene(dir, "scene-large.jpg", 320, 240, false, 0);
        SimilarPhotoScannerTest.scene(dir, "scene-brighter.jpg", 160, 120, false, 25);
        SimilarPhotoScannerTest.scene(dir, "mirrored.jpg", 160, 120, true, 0);
        SimilarPhotoScannerTest.scene(dir, "mirrored-darker.jpg", 160, 120, true, -25);
        TestMedia.picture(dir, "red.jpg", 160, 120, Color.RED);
        MediaScanner.getInstance().scheduleScan();
        // The scan must list all six images before the scan screen starts, or the grouping would
        // work on a partial set.
        waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 6);

        // The scan screen, as the settings entry opens it, hands its groups on to the similar screen
        SimilarPhotoScanActivity scan = Robolectric.buildActivity(SimilarPhotoScanActivity.class).setup().get();
        // The scan screen starts the next screen and finishes itself. At that point its texts show
        // 100 percent and the processing title.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertTrue(scan.isFinishing());
        assertEquals(scan.getString(R.string.fromat_precent, 100), ((TextView) scan.findViewById(R.id.similarphoto_message)).getText().toString());
        assertEquals(scan.getString(R.string.similarphoto_processing), ((TextView) scan.findViewById(R.id.similarphoto_title)).getText().toString());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SimilarPhotoActivity.class.getName(), next.getComponent().getClassName());
        similar = Robolectric.buildActivity(SimilarPhotoActivity.class, next).setup().get();
        RecyclerView list = similar.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 7);
    }

    /** The selection: every picture of each group but the first. */
    private List<String> checkAllButFirstSelected() {
        RecyclerView list = similar.findViewById(R.id.recyclerview);
        List<String> selected = new ArrayList<>();
        List<String> groupsSeen = new ArrayList<>();
        // first is true right after a header row, so the picture that follows must be unticked
        // (ticked == !first); every other picture must be ticked.
        boolean first = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.item_header_title);
            if (header != null) {
                groupsSeen.add(header.getText().toString());
                first = true;
                continue;
            }
            boolean ticked = list.getChildAt(i).findViewById(R.id.item_image_select).isSelected();
            assertEquals(!first, ticked);
            first = false;
        }
        // The headers must read set 1 then set 2, and the bottom count must say 3. The returned
        // paths come from the adapter's selector rather than from the rows.
        assertEquals(Arrays.asList(similar.getString(R.string.set_index, 1), similar.getString(R.string.set_index, 2)), groupsSeen);
        assertEquals(similar.getString(R.string.share_selected_count, 3), ((TextView) similar.findViewById(R.id.select_count)).getText().toString());
        for (ImageEntity image : ((SelectableSubsetGroupAdapter) list.getAdapter()).getSelector().getImages()) {
            selected.add(image.getFilePath());
        }
        return selected;
    }

    @Test
    public void groupsOpenWithAllButTheFirstSelectedAndDeleteThem() throws Exception {
        List<String> selected = checkAllButFirstSelected();
        // The red picture joins no selection.
        assertFalse(selected.contains(new File(dir, "red.jpg").getPath()));

        similar.findViewById(R.id.bottom_menu_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // With the trash kept 30 days the selection goes to the trash, and the screen drops it
        waitFor(() -> HiddenImageDao.getInstance().queryTrashed().size() == 3);
        // After the three selected pictures leave, the list shows four rows: two headers, each
        // with its unticked picture.
        RecyclerView list = similar.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 4);
        for (String path : selected) {
            assertFalse(new File(path).exists());
        }
        // Of the six scanned images, 6 − 3 = 3 remain.
        assertEquals(3, ImageDbManager.getInstance().getAllImages().size());
    }

    @Test
    public void hideTheSelection() throws Exception {
        // A password is stored in AppPreferences before the hide action runs.
        AppPreferences.getInstance().setPassword("1234");
        List<String> selected = checkAllButFirstSelected();
        similar.findViewById(R.id.bottom_menu_hide).performClick();
        waitFor(() -> HiddenImageDao.getInstance().queryVisible(false).size() == 3);
        RecyclerView list = similar.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(3, ImageDbManager.getInstance().getAllImages().size());
        for (String path : selected) {
            assertFalse(new File(path).exists());
        }
    }
}
