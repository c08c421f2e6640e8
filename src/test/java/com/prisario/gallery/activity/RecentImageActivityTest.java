/*
 * Tests of the recent-pictures screen, which is opened from the main screen's toolbar. setUp
 * grants storage permissions and writes three pictures, two at the current time and one backdated
 * to June 2021, then waits until all three are scanned. start, list and menu are shared helpers:
 * start opens the screen through the main screen's intent, list waits for the five rows, and menu
 * opens the overflow and picks an entry by its string id. After each test, tearDown runs the album
 * test's settle step.
 */
package com.prisario.gallery.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import app.core.AppPreferences;
import app.core.TempDataStore;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentImageActivityTest {
    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        // Permissions are granted before scanning and before any activity is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = TestMedia.folder();
        TestMedia.picture(new File(folder, "Trips"), "red.jpg", 64, 48, Color.RED);
        TestMedia.picture(new File(folder, "Trips"), "green.jpg", 64, 48, Color.GREEN);
        // Calendar.set changes only the date and the time of day, so the seconds come from now.
        // The picture falls on 5 June 2021, 10:30, in a date group of its own.
        Calendar june = Calendar.getInstance();
        june.set(2021, Calendar.JUNE, 5, 10, 30);
        TestMedia.picture(new File(folder, "Pets"), "old.jpg", 48, 64, Color.BLUE).setLastModified(june.getTimeInMillis());
        MediaScanner.getInstance().scheduleScan();
        // Waits until all three pictures are in the database, so start never sees a partial list.
        MainScreen.waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 3);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AlbumImageActivityTest.settle();
    }

    /** Recent pictures come in date groups; selecting one, then all, shows in the title and the bottom bar. */
    @Test
    public void dateGroupsAndSelection() {
        RecentImageActivity recent = start();
        RecyclerView list = list(recent);
        List<String> headers = MainScreen.texts(list, R.id.item_header_title);
        // Two date groups: the two pictures written today share one, and the backdated one has the
        // other. The header text is passed as the assert message so a failure shows it.
        assertEquals(2, headers.size());
        // newest first: today's pictures, then the one from June 2021
        assertTrue(headers.get(0), !headers.get(0).contains("2021"));
        assertTrue(headers.get(1), headers.get(1).contains("2021"));

        // Select mode flips the title switcher to its second child and shows the bottom bar.
        menu(recent, R.string.select);
        assertEquals(1, ((ViewFlipper) recent.findViewById(R.id.title_switcher)).getDisplayedChild());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.bottom_operation).getVisibility());
        // Child 1 is the first picture, just below the first date header.
        list.getChildAt(1).findViewById(R.id.item_image_select).performClick();
        assertEquals(recent.getString(R.string.share_selected_count, 1), text(recent, R.id.select_count));
        assertTrue(!recent.findViewById(R.id.select_all).isSelected());
        recent.findViewById(R.id.select_all).performClick();
        // Idles the main looper so any work posted by select-all runs before the count and the
        // button state are read; the count must then cover all three pictures across both groups.
        shadowOf(getMainLooper()).idle();
        assertEquals(recent.getString(R.string.share_selected_count, 3), text(recent, R.id.select_count));
        assertTrue(recent.findViewById(R.id.select_all).isSelected());

        // Back first leaves select mode, which restores the normal title and keeps the activity
        // open.
        recent.onBackPressed();
        assertEquals(0, ((ViewFlipper) recent.findViewById(R.id.title_switcher)).getDisplayedChild());
        assertTrue(!recent.isFinishing());
    }

    /** The menu sets the columns and starts the slideshow of every recent picture; the camera button opens the camera. */
    @Test
    public void columnsSlideshowCamera() {
        RecentImageActivity recent = start();
        RecyclerView list = list(recent);
        menu(recent, R.string.display_columns);
        // Choosing 6 must update both the stored preference and the span count of the live grid.
        MainScreen.choose(6);
        assertEquals(6, AppPreferences.getInstance().getImageColumn());
        assertEquals(6, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        menu(recent, R.string.play_slide_show);
        Intent slideshow = shadowOf(recent).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow is a PhotoPreviewActivity flagged with is_slide. Its pictures are passed
        // through TempDataStore under preview_data, and all three recent pictures must be there.
        assertTrue(slideshow.getBooleanExtra("is_slide", false));
        assertEquals(3, ((List<?>) TempDataStore.take("preview_data", false)).size());

        // The camera permission is granted just before the tap, so the camera intent is started
        // and can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        recent.findViewById(R.id.menu_camere).performClick();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(recent).getNextStartedActivity().getAction());
    }

    /** A picture copied to another album from the viewer joins the viewer's pictures, beside the one shown. */
    @Test
    public void copyFromTheViewerJoinsItsPictures() throws Exception {
        // Gives the root path 1048576 blocks, with 262144 of them free and available, so the copy
        // runs against a filesystem that reports free space.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
        RecentImageActivity recent = start();
        // Child 1 is the newest picture, just below the first header.
        list(recent).getChildAt(1).performClick();
        PhotoPreviewActivity viewer = ViewerTestSupport.next(recent, PhotoPreviewActivity.class);
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        ViewerTestSupport.click(viewer.findViewById(R.id.preview_more));
        ViewerTestSupport.choosePopupItem(R.string.main_add_to_album);
        MoveToAlbumActivity move = ViewerTestSupport.next(viewer, MoveToAlbumActivity.class);
        RecyclerView rows = move.findViewById(R.id.recyclerview);
        // Waits until the album rows have loaded before tapping one.
        MainScreen.waitFor(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).performClick();
        // Confirms the copy in the dialog that follows the album choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The viewer's item count rises from the three scanned pictures to four, and its current
        // item is then 1.
        MainScreen.waitFor(() -> pager.getAdapter().getItemCount() == 4);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Opens the recent screen from the main screen's toolbar. */
    static RecentImageActivity start() {
        // Builds the main screen and follows the intent its recent button fires, so the screen
        // gets the same intent the app sends.
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.menu_recent).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecentImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecentImageActivity.class, intent).setup().get();
    }

    static RecyclerView list(RecentImageActivity recent) {
        RecyclerView list = recent.findViewById(R.id.recyclerview);
        // Five rows: two date headers plus three pictures.
        MainScreen.waitFor(() -> list.getChildCount() == 5);
        return list;
    }

    static void menu(RecentImageActivity recent, int id) {
        recent.findViewById(R.id.menu_more).performClick();
        // Idles the main looper so the overflow popup is showing before an entry is chosen from
        // it.
        shadowOf(getMainLooper()).idle();
        MainScreen.choose(id);
    }

    private static String text(RecentImageActivity recent, int id) {
        return ((TextView) recent.findViewById(id)).getText().toString();
    }
}
