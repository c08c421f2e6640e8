/*
 * Robolectric tests that drive the photo picker the way another app would reach it. setUp writes
 * two pictures into two folders and waits until the scanner has put both in the image database.
 * open resolves an ACTION_PICK or ACTION_GET_CONTENT intent through the package manager and
 * launches the single activity that matches it. page and firstPicture then find the pager page and
 * the picture row to tap. Each test checks that the tap returns RESULT_OK with a file Uri for one
 * of the scanned pictures.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotoActivityTest {
    /**
     * Application used by open to query the package manager.
     */
    private Application app;
    /**
     * Root media folder; the second test builds the expected result path from it.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        app = RuntimeEnvironment.getApplication();
        media = TestMedia.folder();
        TestMedia.picture(new File(media, "Trip"), "beach.jpg", 64, 48, Color.YELLOW);
        TestMedia.picture(new File(media, "Pets"), "cat.jpg", 64, 48, Color.GRAY);
        // The scan is only scheduled, so setUp waits until the database reports both pictures
        // before any activity opens.
        MediaScanner.getInstance().scheduleScan();
        waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 2);
    }

    /** Starts the activity that answers another app's intent, as the system resolves it. */
    private PickPhotoActivity open(String action) {
        Intent intent = new Intent(action).setType("image/*");
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // As many apps ask for it
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        // Exactly one activity must answer, and it must be the picker, so these asserts also cover
        // the manifest declaration.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        assertEquals(PickPhotoActivity.class.getName(), found.get(0).activityInfo.name);
        // Makes the intent explicit, as the system does once it has resolved it, before the
        // activity is built with it.
        intent.setClassName(app, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
    }

    /**
     * Finds a page by its left edge rather than by child order, since the pager's children need
     * not sit in page order. With a pager width of 1080, page 1 is the child whose left edge is at
     * 1080. Throws if no laid-out child is at that offset.
     */
    private static RecyclerView page(PickPhotoActivity activity, int index) {
        // Pages are laid out side by side, one pager width apart
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == index * pager.getWidth()) {
                return (RecyclerView) child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /**
     * Returns the first row that holds an image view, which skips header rows; throws if the list
     * has no picture row.
     */
    private static View firstPicture(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no picture");
    }

    @Test
    public void pickFromPhotosByDate() throws Exception {
        PickPhotoActivity activity = open(Intent.ACTION_PICK);
        ViewGroup tabs = activity.findViewById(R.id.main_tab_title);
        // Tab 0 must be the pictures tab and tab 1 the albums tab; the second test relies on this
        // order.
        assertEquals(activity.getString(R.string.picture), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.albums), ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView photos = page(activity, 0);
        // One date header over both pictures
        waitFor(() -> photos.getChildCount() == 3);
        assertEquals(1, texts(photos, R.id.item_header_title).size());

        // Tapping a picture ends the pick at once, so the activity must be finishing with a
        // result.
        firstPicture(photos).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        // The result is a file Uri whose path exists on disk and is also known to the image
        // database.
        assertEquals("file", uri.getScheme());
        assertTrue(new File(uri.getPath()).exists());
        assertTrue(ImageDbManager.getInstance().getImageByPath(uri.getPath()) != null);
    }

    @Test
    public void pickFromAnAlbum() throws Exception {
        PickPhotoActivity activity = open(Intent.ACTION_GET_CONTENT);
        ViewGroup tabs = activity.findViewById(R.id.main_tab_title);
        // Tapping the second tab switches the pager, and idling the main looper runs the posted
        // page change before the current item is read.
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_viewpager)).getCurrentItem());
        RecyclerView albums = page(activity, 1);
        // Album tiles load asynchronously, so the test waits for one title before checking the
        // other.
        waitFor(() -> texts(albums, R.id.album_item_title).contains("Pets"));
        assertTrue(texts(albums, R.id.album_item_title).contains("Trip"));

        // The index in the title list is used as the child index, which holds while every child of
        // the album list carries exactly one title.
        albums.getChildAt(texts(albums, R.id.album_item_title).indexOf("Pets")).performClick();
        // The opened album replaces the album tiles in the same list: no album titles remain, and
        // there are two children for the album's single picture.
        waitFor(() -> texts(albums, R.id.album_item_title).isEmpty() && albums.getChildCount() == 2);
        // Back leaves the album for the album list, and the album opens again
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back inside an album returns to the album list instead of finishing the picker.
        assertFalse(activity.isFinishing());
        waitFor(() -> texts(albums, R.id.album_item_title).contains("Pets"));
        albums.getChildAt(texts(albums, R.id.album_item_title).indexOf("Pets")).performClick();
        waitFor(() -> albums.getChildCount() == 2 && texts(albums, R.id.album_item_title).isEmpty());

        firstPicture(albums).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned path must be that of the picture in the chosen album.
        assertEquals(new File(media, "Pets/cat.jpg").getPath(), shadowOf(activity).getResultIntent().getData().getPath());
    }
}
