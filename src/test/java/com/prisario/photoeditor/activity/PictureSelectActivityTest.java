package com.prisario.photoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.util.ActivityLauncher;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture picker: an album's photos go to the tray (at most nine, aspect checked), are removed
 * or cleared, and OK opens the collage; in single-select mode a tap returns the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectActivityTest {
    private Application app;
    private File trip;

    /** An album "Trip" of ten photos and, newest, one five times wider than high. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        trip = new File(TestMedia.folder(), "Trip");
        long time = System.currentTimeMillis() - 100_000;
        for (int i = 1; i <= 10; i++) {
            TestMedia.picture(trip, String.format("p%02d.jpg", i), 40, 30, Color.GRAY).setLastModified(time + i * 1000);
        }
        TestMedia.picture(trip, "wide.jpg", 100, 20, Color.BLACK).setLastModified(time + 20_000);
    }

    /**
     * Opens the album as a tap on it in the album tab does (that tab lists only paths on the
     * device's storage, which this test folder is not) and returns its photo grid.
     */
    private static RecyclerView openAlbum(PictureSelectActivity picker) throws InterruptedException {
        Album album = new Album();
        album.setName("Trip");
        picker.loadAlbum(album, true, false);
        RecyclerView grid = picker.findViewById(R.id.album_photo_grid);
        TestViews.waitFor(() -> grid.isShown() && grid.getAdapter().getItemCount() == 11);
        TestViews.pass(100);
        assertEquals("Trip", ((Toolbar) picker.findViewById(R.id.toolbar)).getTitle().toString());
        return grid;
    }

    private static void tap(RecyclerView list, int position) {
        TestViews.tapItem(list, position);
    }

    @Test
    public void albumPhotosGoToTheTrayAndOkOpensTheCollage() throws Exception {
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class,
                new Intent(app, PictureSelectActivity.class).putExtra("MODULE_ID", 1)).setup().get();
        RecyclerView grid = openAlbum(picker);
        RecyclerView tray = picker.findViewById(R.id.selected_photo_list);
        TextView count = picker.findViewById(R.id.selected_photo_count);

        // Newest first: the too wide one is refused.
        tap(grid, 0);
        assertEquals(app.getString(R.string.unsupported_ratio), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tray.getAdapter().getItemCount());

        // The preview of a photo, and its add button.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.originalPhotoButton).performClick();
        TestViews.pass(100);
        assertTrue(picker.findViewById(R.id.preview_pager).isShown());
        assertEquals("2/11", ((Toolbar) picker.findViewById(R.id.toolbar)).getTitle().toString());
        picker.findViewById(R.id.add_photo_button).performClick();
        picker.onBackPressed();
        assertFalse(picker.findViewById(R.id.preview_pager).isShown());
        assertEquals(1, tray.getAdapter().getItemCount());

        // Up to nine; the tenth is refused.
        for (int i = 2; i <= 9; i++) {
            tap(grid, i);
        }
        assertEquals("9 selected", count.getText().toString());
        tap(grid, 10);
        assertEquals("You can select up to 9 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(9, tray.getAdapter().getItemCount());

        // One removed from the tray; OK opens the collage with the other eight, newest first.
        tray.scrollToPosition(0);
        TestViews.pass(500);
        tray.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectedPhotoDelete).performClick();
        assertEquals("8 selected", count.getText().toString());
        picker.findViewById(R.id.selected_done_button).performClick();
        ShadowActivity.IntentForResult collage = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(17, collage.requestCode);
        assertEquals(GridCollageActivity.class.getName(), collage.intent.getComponent().getClassName());
        ArrayList<Photo> photos = collage.intent.getParcelableArrayListExtra("PHOTO_DATUM");
        assertEquals(8, photos.size());
        assertEquals(new File(trip, "p09.jpg").getPath(), photos.get(0).getPath());

        // Clear empties the tray.
        picker.findViewById(R.id.selected_clear_button).performClick();
        assertEquals(0, tray.getAdapter().getItemCount());
        assertEquals("0 selected", count.getText().toString());
    }

    @Test
    public void singleSelectReturnsTheTappedPictureToItsCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startPictureSelect(caller, 3);
        ShadowActivity.IntentForResult select = shadowOf(caller).getNextStartedActivityForResult();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, select.intent).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.selected_photo_list).getVisibility());
        tap(openAlbum(picker), 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Photo photo = shadowOf(picker).getResultIntent().getParcelableExtra("PHOTO_DATUM");
        assertEquals(new File(trip, "p10.jpg").getPath(), photo.getPath());
    }
}
