/*
 * Tests the album screen opened from the main screen's album tab: its grid and timeline views, its
 * column setting, its menu entries, and what happens when an album has no pictures. open() starts
 * the main screen, clicks the album's tile and builds the AlbumImageActivity it started. grid()
 * waits until the album's list has rows. settle(), which AddSelectPictureActivityTest also calls,
 * drains the app's background pool in tearDown so late results cannot reach the next test.
 */
package com.prisario.gallery.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.photoeditor.activity.PictureSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppPreferences;
import app.gallery.adapter.ImageAdapter;
import app.gallery.adapter.SelectableGroupAdapter;
import app.gallery.data.MediaScanner;
import app.photo.gallery.core.executor.BackgroundExecutor;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumImageActivityTest {
    /**
     * Root of the test media folders, used to delete a picture from an album on disk.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        media = MainScreen.media();
    }

    @After
    public void tearDown() {
        settle();
    }

    /**
     * Lets loads still running on the app's background pool finish and deliver while this test's
     * screens are alive, so none lands in the next test.
     */
    static void settle() {
        // Cast to ThreadPoolExecutor only to read its active task count.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
        // Idle first so main-thread work that queues loads runs; wait until no task is active;
        // then idle again to deliver what those tasks posted.
        shadowOf(getMainLooper()).idle();
        MainScreen.waitFor(() -> executor.getActiveCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** An album opened from the main screen shows its pictures; view mode and columns follow the menu. */
    @Test
    public void albumFromMainScreenGridTimelineColumns() {
        AlbumImageActivity album = open("Trips");
        RecyclerView grid = grid(album);
        assertTrue(grid.getAdapter() instanceof ImageAdapter);
        // Trips holds two pictures, and the grid view starts with ImageAdapter.
        assertEquals(2, grid.getAdapter().getItemCount());
        columns(album, grid, 2);

        // Switching to timeline is saved as a preference and swaps in a list with
        // SelectableGroupAdapter. That list's span count of 2 is the value set just before.
        menu(album, R.string.view_as);
        MainScreen.choose(R.string.timeline);
        assertTrue(AppPreferences.getInstance().getAlbumImageTimeline());
        RecyclerView timeline = grid(album);
        assertTrue(timeline.getAdapter() instanceof SelectableGroupAdapter);
        assertEquals(2, ((GridLayoutManager) timeline.getLayoutManager()).getSpanCount());
        // Going to 6 and then back to 4 checks a change in both directions on the timeline.
        columns(album, timeline, 6);
        columns(album, timeline, 4);

        menu(album, R.string.view_as);
        MainScreen.choose(R.string.view_as_grid);
        assertFalse(AppPreferences.getInstance().getAlbumImageTimeline());
        // Back in grid view the span count is the 4 set in the timeline, so both views share one
        // column setting.
        assertEquals(4, ((GridLayoutManager) grid(album).getLayoutManager()).getSpanCount());
    }

    /** The album menu starts add photos, collage and the slideshow; the camera button opens the camera. */
    @Test
    public void albumMenuStartsItsScreens() {
        AlbumImageActivity album = open("Trips");
        grid(album);
        menu(album, R.string.add_photos);
        assertStarted(album, AddSelectPictureActivity.class);
        menu(album, R.string.collage);
        assertStarted(album, PictureSelectActivity.class);
        menu(album, R.string.play_slide_show);
        // Each assertStarted takes the next started intent, so the three entries are checked in
        // the order they were picked.
        Intent slideshow = assertStarted(album, PhotoPreviewActivity.class);
        assertTrue(slideshow.getBooleanExtra("is_slide", false));

        // The camera permission is granted before the click, so the button starts the still-image
        // camera action.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        album.findViewById(R.id.menu_camere).performClick();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(album).getNextStartedActivity().getAction());
    }

    /** An album whose last picture is gone closes; a system album with no pictures stays open. */
    @Test
    public void emptyUserAlbumCloses() {
        AlbumImageActivity pets = open("Pets");
        grid(pets);
        // Removing Pets' only picture and scanning empties the album, and its screen finishes on
        // its own.
        assertTrue(new File(media, "Pets/blue.png").delete());
        MediaScanner.getInstance().scheduleScan();
        MainScreen.waitFor(pets::isFinishing);

        // A favourites group built directly has no pictures; its screen shows the empty view and
        // stays open under its own title.
        AlbumImageActivity.start(pets, new GroupEntity(5, pets.getString(R.string.my_favorite), "Favorites"));
        Intent intent = shadowOf(pets).getNextStartedActivity();
        AlbumImageActivity favorites = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();
        View empty = favorites.findViewById(R.id.empty_view);
        MainScreen.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(favorites.isFinishing());
        assertEquals(favorites.getString(R.string.my_favorite), ((TextView) favorites.findViewById(R.id.title_name)).getText().toString());
    }

    /** Opens the album with this title from the main screen's album tab. */
    static AlbumImageActivity open(String title) {
        MainActivity main = MainScreen.start();
        tile(MainScreen.list(MainScreen.page(main, 0)), title).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();
    }

    /** The album's picture list, once it shows pictures. */
    static RecyclerView grid(AlbumImageActivity album) {
        RecyclerView grid = MainScreen.list(album.findViewById(R.id.main_container));
        // Rows appear only after the album's pictures load, so callers receive a list that already
        // shows them.
        MainScreen.waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** Picks an entry of the toolbar's overflow menu. */
    private static void menu(AlbumImageActivity album, int id) {
        // The overflow button opens the menu; idling lets it show before an entry is chosen.
        album.findViewById(R.id.menu_more).performClick();
        shadowOf(getMainLooper()).idle();
        MainScreen.choose(id);
    }

    /** Sets the column count through the menu; the preference and the shown list follow. */
    private static void columns(AlbumImageActivity album, RecyclerView list, int columns) {
        menu(album, R.string.display_columns);
        MainScreen.choose(columns);
        // Both the stored preference and the span count of the list passed in must equal the
        // chosen count.
        assertEquals(columns, AppPreferences.getInstance().getImageColumn());
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    private static Intent assertStarted(AlbumImageActivity album, Class<?> cls) {
        // Removes the next started intent and checks that it names the expected class.
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The album tile (the list row) that shows the given title. */
    static View tile(RecyclerView list, String title) {
        // Only rows currently laid out are searched; a title that is not among them fails the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (MainScreen.texts(row, R.id.album_item_title).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
