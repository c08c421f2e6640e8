/*
 * Drives the main screen through MainScreen over the Trips and Pets folders. The tests cover the
 * four tabs and their contents, and the view-as, column and sort choices along with the
 * preferences that keep them. They also cover every overflow entry with what it starts, and the
 * collage picker's lists. Each test sets up the media first, then starts the screen, switches tabs
 * with page, opens menus with openMenu and choose, and waits with waitFor for background loads.
 * Started screens are read from the intents Robolectric records rather than launched.
 */
package com.prisario.gallery.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.lock.LockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.core.AppPreferences;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import app.gallery.dialog.NewAlbumDialog;
import app.gallery.dialog.SortByDialog;
import app.util.MediaQuery;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.choose;
import static com.prisario.gallery.activity.MainScreen.list;
import static com.prisario.gallery.activity.MainScreen.openMenu;
import static com.prisario.gallery.activity.MainScreen.page;
import static com.prisario.gallery.activity.MainScreen.texts;
import static com.prisario.gallery.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen size for every test, so the grids lay out the same children on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    /**
     * The trash tile's title, read from resources, used to find that tile among the album titles.
     */
    private final String trash = RuntimeEnvironment.getApplication().getString(R.string.trash);

    /** All albums: system groups, the user albums and the trash tile last; pictures and videos on timelines; the lock. */
    @Test
    public void tabsShowAlbumsTimelinesAndTheLock() throws Exception {
        File media = MainScreen.media();
        // A video in its own Clips folder. It is rescanned and awaited so the videos tab and a
        // Clips tile have something to show.
        photo.view.hd.gallery.TestMedia.picture(new File(media, "Clips"), "clip.mp4");
        app.gallery.data.MediaScanner.getInstance().scheduleScan();
        waitFor(() -> MainScreen.paths().contains(new File(media, "Clips/clip.mp4").getAbsolutePath()));
        MainActivity activity = MainScreen.start();
        TextView title = activity.findViewById(R.id.type_title_text);
        assertEquals(activity.getString(R.string.all), title.getText().toString());

        View all = page(activity, 0);
        waitFor(() -> texts(all, R.id.album_item_title).contains("Clips"));
        List<String> titles = texts(all, R.id.album_item_title);
        // The system groups (all photos and video) and the user albums must be present; on
        // failure, the message prints the actual list.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(
                activity.getString(R.string.all_photos), activity.getString(R.string.video), "Trips", "Pets")));
        // The trash tile comes last, so its child index is titles.size() - 1. This relies on every
        // tile being laid out as a child.
        assertEquals(trash, titles.get(titles.size() - 1));
        list(all).getChildAt(titles.size() - 1).performClick();
        assertEquals(TrashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list(all).getChildAt(titles.indexOf("Trips")).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), album.getComponent().getClassName());
        // The album screen receives the chosen group as a parcelable under group_entity.
        assertEquals("Trips", ((GroupEntity) album.getParcelableExtra("group_entity")).getBucketName());

        View pictures = page(activity, 1);
        assertEquals(activity.getString(R.string.picture), title.getText().toString());
        // Four children on the pictures timeline: one date header, as the next line checks, and
        // the three pictures.
        waitFor(() -> list(pictures).getChildCount() == 4);
        assertEquals(1, texts(pictures, R.id.item_header_title).size());
        View videos = page(activity, 2);
        // Two children on the videos timeline: a header and clip.mp4.
        waitFor(() -> list(videos).getChildCount() == 2);
        assertEquals(activity.getString(R.string.video), title.getText().toString());
        assertTrue(page(activity, 3).findViewById(R.id.lock_view) instanceof LockView);
    }

    /** View as folder is saved, shows the albums, and a new start keeps it; timeline brings the dates back. */
    @Test
    public void viewAsFolderOrTimelineIsSaved() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        // Switching to the pictures tab first makes view-as apply to it.
        page(activity, 1);
        openMenu(activity);
        choose(R.string.view_as);
        choose(R.string.folder);
        assertFalse(AppPreferences.getInstance().isPhotoTimeline());
        waitFor(() -> texts(page(activity, 1), R.id.album_item_title).containsAll(Arrays.asList("Trips", "Pets")));

        // A second start reads the saved preference, so the tab still lists albums.
        MainActivity again = MainScreen.start();
        waitFor(() -> texts(page(again, 1), R.id.album_item_title).contains("Trips"));
        openMenu(again);
        choose(R.string.view_as);
        choose(R.string.timeline);
        assertTrue(AppPreferences.getInstance().isPhotoTimeline());
        // Back on the timeline, all three pictures fall under one date header.
        waitFor(() -> texts(page(again, 1), R.id.item_header_title).size() == 1);
    }

    /** Display columns changes the album grid's and the timeline's span; sort by count, descending, reorders the albums. */
    @Test
    public void columnsAndSortApply() throws Exception {
        MainScreen.media();
        // The pictures tab starts as folders, so its albums can be sorted later in this test.
        AppPreferences.getInstance().setPhotoTimeline(false);
        MainActivity activity = MainScreen.start();
        openMenu(activity);
        choose(R.string.display_columns);
        // choose matches popup entries by id, and the column entries use the count itself as the
        // id.
        choose(2);
        assertEquals(2, AppPreferences.getInstance().getAlbumColumn());
        assertEquals(2, ((GridLayoutManager) list(page(activity, 0)).getLayoutManager()).getSpanCount());

        // On the videos tab, the same menu sets the picture column count, not the album one.
        View videos = page(activity, 2);
        openMenu(activity);
        choose(R.string.display_columns);
        choose(6);
        assertEquals(6, AppPreferences.getInstance().getImageColumn());
        assertEquals(6, ((GridLayoutManager) list(videos).getLayoutManager()).getSpanCount());

        View albums = page(activity, 1);
        // Before sorting, Pets comes before Trips.
        waitFor(() -> texts(albums, R.id.album_item_title).equals(Arrays.asList("Pets", "Trips")));
        openMenu(activity);
        choose(R.string.sort_by);
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort instanceof SortByDialog && sort.isShowing());
        // Count, descending: Trips with two pictures goes before Pets with one.
        sort.findViewById(R.id.sort_by_count_layout).performClick();
        sort.findViewById(R.id.sort_by_desc_layout).performClick();
        sort.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> texts(albums, R.id.album_item_title).equals(Arrays.asList("Trips", "Pets")));
    }

    /** Each overflow entry opens its screen, dialog or request. */
    @Test
    public void overflowEntriesOpenTheirScreens() throws Exception {
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        // Each row pairs an overflow entry's string id with the screen class it must start.
        Object[][] screens = {
                {R.string.main_search, SearchActivity.class},
                {R.string.play_slide_show, PhotoPreviewActivity.class},
                {R.string.exclude_album, ExcludeAlbumActivity.class},
                {R.string.trash, TrashActivity.class},
                {R.string.setting, SettingActivity.class},
        };
        for (Object[] screen : screens) {
            openMenu(activity);
            choose((Integer) screen[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only its
            // own entry's start. The entry's name serves as the failure message.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(activity.getString((Integer) screen[0]), started);
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
        }

        activity.findViewById(R.id.menu_recent).performClick();
        assertEquals(RecentImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openMenu(activity);
        choose(R.string.collage);
        shadowOf(getMainLooper()).idle();
        assertEquals(PictureSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openMenu(activity);
        choose(R.string.camera);
        // Without the camera permission, the entry only asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever was started while asking, so the check below sees only the camera intent.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer the request, so the grant result is delivered by hand.
        activity.onRequestPermissionsResult(2000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());

        openMenu(activity);
        choose(R.string.new_album);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewAlbumDialog && ShadowDialog.getLatestDialog().isShowing());

        openMenu(activity);
        // Select mode shows the select-all button.
        choose(R.string.select);
        assertTrue(activity.findViewById(R.id.select_all).isShown());
    }

    /** The menu's Collage opens the picker on the device's pictures (Trips and Pets) and albums. */
    @Test
    public void collagePickerListsTheMediaOfTheExternalStorage() throws Exception {
        // The folder sits under MediaQuery.EXTERNAL_STORAGE_PATH with a time-based name, so each
        // run writes a new folder for the picker to read.
        MainScreen.media(TestMedia.folder(new File(MediaQuery.EXTERNAL_STORAGE_PATH, "media" + System.nanoTime())));
        MainActivity activity = MainScreen.start();
        openMenu(activity);
        choose(R.string.collage);
        shadowOf(getMainLooper()).idle();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pages = picker.findViewById(R.id.picker_pager);
        // The picker's first page lists the three pictures and the second lists the two albums.
        waitFor(() -> ((RecyclerView) pages.getChildAt(0)).getAdapter().getItemCount() == 3
                && ((RecyclerView) pages.getChildAt(1)).getAdapter().getItemCount() == 2);
    }
}
