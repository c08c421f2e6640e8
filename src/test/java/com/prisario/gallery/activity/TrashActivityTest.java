/*
 * Tests the trash screen with three scanned pictures. trashAll sends them all through
 * ImageActions.moveToTrash and waits until the list shows them. The tests then restore and delete
 * single items selected by long press, use restore-all and empty-trash from the overflow popup,
 * and follow the auto-clear tip and the days-left labels after the keep days change in settings.
 * Dialog steps go through confirm, which presses OK on the latest dialog.
 */
package com.prisario.gallery.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.core.ImageActions;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.menu.PopupItem;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static org.junit.Assert.*;
import static photo.view.hd.gallery.TestProcess.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrashActivityTest {
    private Application app;
    private File dir;
    private TrashActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        app = RuntimeEnvironment.getApplication();
        dir = new File(TestMedia.folder(), "Trip");
        TestMedia.picture(dir, "a.jpg", 64, 48, Color.RED);
        TestMedia.picture(dir, "b.jpg", 64, 48, Color.GREEN);
        TestMedia.picture(dir, "c.jpg", 64, 48, Color.BLUE);
        MediaScanner.getInstance().scheduleScan();
        waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 3);
        // The screen is built before anything is trashed, so it starts with an empty list and a
        // hidden tip.
        activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview);
    }

    /** Trashes every picture through the app's delete path and waits for the screen to list them. */
    private void trashAll() throws Exception {
        List<ImageEntity> images = ImageDbManager.getInstance().getAllImages();
        ImageActions.moveToTrash(activity, images, null);
        // Waiting on both the adapter count and the child count ensures the rows are laid out
        // before tests read them with getChildAt.
        waitFor(() -> list.getAdapter().getItemCount() == images.size() && list.getChildCount() == images.size());
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
    }

    /**
     * Opens the overflow menu, takes the latest popup window and clicks the PopupItem whose id
     * equals the given string resource id. The test fails, naming the entry, when no item matches.
     */
    private void chooseMenu(int title) {
        shadowOf(activity).clickMenuItem(R.id.menu_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((PopupItem) items.getAdapter().getItem(i)).getId() == title) {
                // The click passes no view, with position i and row id i.
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu entry " + activity.getString(title));
    }

    @Test
    public void listRestoreAndDeleteForever() throws Exception {
        TextView tip = activity.findViewById(R.id.trash_auto_clear_tag);
        assertEquals(View.GONE, tip.getVisibility());
        trashAll();
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip shows the keep time of 30 days.
        assertEquals(activity.getString(R.string.trash_auto_clear_msg, 30), tip.getText().toString());
        // Just trashed with 30 days kept: 29 whole days are left
        assertEquals(activity.getString(R.string.setting_trash_times_value, "29"),
                ((TextView) list.getChildAt(0).findViewById(R.id.item_image_mark_time)).getText().toString());

        // Long press selects the first item; restore puts it back where it was
        String restored = HiddenImageDao.getInstance().queryTrashed().get(0).getFilePath();
        // The long press selects the item; restore and its confirmation follow.
        assertTrue(list.getChildAt(0).performLongClick());
        activity.findViewById(R.id.bottom_trash_menu_restore).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // ".a.jpg.hide" goes back to "a.jpg"
        String name = new File(restored).getName();
        // substring(1, length − 5) drops the leading dot and the 5-character ".hide"; for
        // ".a.jpg.hide" (11 characters) that is substring(1, 6), giving "a.jpg".
        File original = new File(dir, name.substring(1, name.length() - ".hide".length()));
        assertTrue(original.exists());
        assertFalse(new File(restored).exists());
        // The restored picture is listed by ImageDbManager again.
        assertNotNull(ImageDbManager.getInstance().getImageByPath(original.getPath()));

        // Delete forever removes the file and its trash entry
        String deleted = HiddenImageDao.getInstance().queryTrashed().get(0).getFilePath();
        assertTrue(list.getChildAt(0).performLongClick());
        activity.findViewById(R.id.bottom_trash_menu_delete).performClick();
        confirm();
        // The list goes from 2 items to 1; the file is gone and one trashed row remains.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(new File(deleted).exists());
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
    }

    @Test
    public void restoreAllThenEmptyTrash() throws Exception {
        trashAll();
        // Restore-all empties the list, brings back all three files and images, and hides the tip.
        chooseMenu(R.string.main_restore);
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(3, ImageDbManager.getInstance().getAllImages().size());
        assertTrue(new File(dir, "a.jpg").exists() && new File(dir, "b.jpg").exists() && new File(dir, "c.jpg").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.trash_auto_clear_tag).getVisibility());

        trashAll();
        chooseMenu(R.string.trash_empty);
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(HiddenImageDao.getInstance().queryTrashed().isEmpty());
        // The filter counts both original names and hidden names, so neither form of any picture
        // may remain in the folder.
        assertEquals(0, dir.list((d, name) -> name.endsWith(".jpg") || name.endsWith(".hide")).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void autoClearTipFollowsTheKeepDaysSetFromTheTrashMenu() throws Exception {
        trashAll();
        // The trash menu's setting entry opens SettingActivity. The 60-day row is chosen and
        // confirmed, then the settings screen is paused, stopped and destroyed.
        chooseMenu(R.string.setting);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, next).setup();
        settings.get().findViewById(R.id.trash_time_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.days_60_layout).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        settings.pause().stop().destroy();

        // Back on the trash screen: the tip and the days left follow the new keep time
        activity.onResume();
        assertEquals(activity.getString(R.string.trash_auto_clear_msg, 60),
                ((TextView) activity.findViewById(R.id.trash_auto_clear_tag)).getText().toString());
        // 60 days kept minus less than one whole day since trashing leaves 59.
        waitFor(() -> activity.getString(R.string.setting_trash_times_value, "59").equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.item_image_mark_time)).getText().toString()));
    }
}
