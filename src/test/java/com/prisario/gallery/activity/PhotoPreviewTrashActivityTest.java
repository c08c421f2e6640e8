/*
 * Tests the trash viewer from start to finish. It puts two pictures into the trash as hidden files
 * with HiddenImageDao records, opens them from TrashActivity, restores one to its original place
 * and deletes the other for good. The checks cover the pager's page count, the files on disk at
 * the original and hidden paths, the gallery index and the trash records, and the viewer finishing
 * once the trash is empty.
 */
package com.prisario.gallery.activity;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.gallery.data.ImageDbManager;
import app.hide.db.HiddenImageDao;
import app.util.PathUtils;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static com.prisario.gallery.activity.ViewerTestSupport.choosePopupItem;
import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.next;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewTrashActivityTest {
    @Test
    public void pagesThroughTrashThenRestoresOneAndDeletesTheOtherForever() throws Exception {
        // No pictures are scanned into the folder; it only hosts the hidden trash files made by
        // trashed.
        File dir = scannedFolder();
        String red = trashed(dir, "red.jpg", 1000);
        String green = trashed(dir, "green.jpg", 2000);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        RecyclerView grid = trash.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 2);
        click(grid.getChildAt(0));
        PhotoPreviewTrashActivity viewer = next(trash, PhotoPreviewTrashActivity.class);
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Jumps to page 1 without animation; as the asserts show, that page is green.jpg.
        pager.setCurrentItem(1, false);

        shadowOf(viewer).clickMenuItem(R.id.menu_more);
        choosePopupItem(R.string.main_restore);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
        waitFor(() -> pager.getAdapter().getItemCount() == 1);
        assertTrue(new File(dir, "green.jpg").exists());
        assertFalse(new File(green).exists());
        // Restoring puts green.jpg back at its original path, removes the hidden copy and adds it
        // to the gallery index again.
        assertNotNull(ImageDbManager.getInstance().getImageByPath(new File(dir, "green.jpg").getPath()));

        shadowOf(viewer).clickMenuItem(R.id.menu_more);
        choosePopupItem(R.string.permanently_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
        // Deleting the last trashed picture for good leaves the viewer with no pages, so it
        // finishes.
        waitFor(viewer::isFinishing);
        assertFalse(new File(red).exists());
        assertTrue(HiddenImageDao.getInstance().queryTrashed().isEmpty());
    }

    /** A picture moved to the trash the given time ago, as deleting it in the gallery leaves it. */
    private static String trashed(File dir, String name, long ago) throws Exception {
        String path = PathUtils.getHiddenPath(new File(dir, name).getPath());
        // The hidden file is a 64x48 red JPEG; for green.jpg too, only the name differs, which is
        // enough here.
        TestMedia.picture(dir, new File(path).getName(), 64, 48, Color.RED);
        ImageEntity entity = new ImageEntity();
        entity.setFilePath(path);
        entity.setType(1);
        // The delete time is set to `ago` milliseconds before now; red gets 1000 and green 2000.
        entity.setDeleteTime(System.currentTimeMillis() - ago);
        HiddenImageDao.getInstance().insert(entity);
        return path;
    }
}
