/*
 * Tests the screen that copies or moves the pictures selected in an album into another album, new
 * or existing. Each test reaches that screen the way a user does: it opens the Trips album,
 * selects its first picture and picks "add to album", then taps a row of the album list and
 * answers the dialogs that follow. The checks are the file counts in the album folders, the album
 * index, the activity's result and whether it finishes. Free disk space is faked through
 * ShadowStatFs, so a test can change it before the screen is built.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import app.core.StorageUtils;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoveToAlbumActivityTest {
    /**
     * Folder that holds the "Pets" and "Trips" album folders; the tests count files there to tell
     * a copy from a move.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        // Runs before MainScreen.media(), so the media folder and albums are prepared from a fresh
        // start for each test.
        PrivacyFixture.freshProcess();
        media = MainScreen.media();
        // Registers 2^20 blocks with 2^18 free and available, so the default case passes the
        // screen's free-space check; fullStorageRefused registers fewer before opening the screen.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
    }

    @After
    public void tearDown() {
        AlbumImageActivityTest.settle();
        // Removes the whole album root so an album made by one test, such as "Fresh", is not in
        // the next test's list.
        AddSelectPictureActivityTest.delete(new File(StorageUtils.ALBUM_PATH));
    }

    /** A picture selected in an album is copied to another album chosen in the list. */
    @Test
    public void selectionCopiedToChosenAlbum() {
        MoveToAlbumActivity move = moveScreen();
        RecyclerView rows = move.findViewById(R.id.recyclerview);
        // Row 0 is the "new album" header, followed by the albums in this order.
        assertEquals(Arrays.asList(move.getString(R.string.new_album), "Pets", "Trips"), MainScreen.texts(rows, R.id.move_item_name));
        // the album the picture is already in is dimmed and does nothing
        assertEquals(0.3f, rows.getChildAt(2).getAlpha(), 0f);
        Dialog before = ShadowDialog.getLatestDialog();
        rows.getChildAt(2).performClick();
        // The same latest dialog means tapping the source album (row 2, Trips) opened nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());

        rows.getChildAt(1).performClick();
        // Confirms without ticking delete_source, so this is a copy: Pets ends with 2 files while
        // Trips keeps its 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The copy finishes asynchronously, and the activity finishes once it is done, so the
        // counts are only checked after that.
        MainScreen.waitFor(move::isFinishing);
        assertEquals(2, new File(media, "Pets").list().length);
        assertEquals(2, AddSelectPictureActivityTest.inAlbum("Pets").size());
        assertEquals(2, new File(media, "Trips").list().length);
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
    }

    /** The header row makes a new album, and the picture is moved into its folder. */
    @Test
    public void selectionMovedToNewAlbumFromHeader() {
        MoveToAlbumActivity move = moveScreen();
        RecyclerView rows = move.findViewById(R.id.recyclerview);
        rows.getChildAt(0).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edittext)).setText("Fresh");
        name.findViewById(R.id.dialog_confirm).performClick();
        // Lets the posted work from the name dialog run, so the copy-or-move dialog is the latest
        // one shown.
        shadowOf(getMainLooper()).idle();
        Dialog copy = ShadowDialog.getLatestDialog();
        // Ticking delete_source turns the copy into a move, which is why Trips drops from 2 files
        // to 1.
        copy.findViewById(R.id.delete_source).performClick();
        copy.findViewById(R.id.dialog_button_ok).performClick();

        File album = StorageUtils.getAlbumDir("Fresh");
        MainScreen.waitFor(() -> move.isFinishing());
        assertEquals(1, AddSelectPictureActivityTest.inAlbum("Fresh").size());
        assertEquals(1, album.list().length);
        assertEquals(1, new File(media, "Trips").list().length);
        assertFalse(name.isShowing());
    }

    /** With under 50 MB free, an album target only gets a warning: no copy-or-move question, nothing copied. */
    @Test
    public void fullStorageRefused() {
        // Registered before moveScreen, with only 2^8 free blocks, so the space check fails as
        // soon as a target album is tapped.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 8, 1 << 8);
        MoveToAlbumActivity move = moveScreen();
        Dialog before = ShadowDialog.getLatestDialog();
        ((RecyclerView) move.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        assertEquals(move.getString(R.string.space_is_running_out_of), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(move.isFinishing());
    }

    /** Opens Trips from the main screen, selects its first picture and picks "add to album" in the selection menu. */
    private static MoveToAlbumActivity moveScreen() {
        AlbumImageActivity album = AlbumImageActivityTest.open("Trips");
        RecyclerView grid = AlbumImageActivityTest.grid(album);
        // A long click puts the grid into selection mode with the first picture selected; the idle
        // lets the selection menu appear.
        grid.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        album.findViewById(R.id.bottom_menu_more).performClick();
        shadowOf(getMainLooper()).idle();
        MainScreen.choose(R.string.main_add_to_album);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started intent, so the activity is built from it here
        // and run to resumed.
        MoveToAlbumActivity move = Robolectric.buildActivity(MoveToAlbumActivity.class, intent).setup().get();
        RecyclerView rows = move.findViewById(R.id.recyclerview);
        // The album list loads asynchronously; 3 rows means the header plus Pets and Trips.
        MainScreen.waitFor(() -> rows.getChildCount() == 3);
        return move;
    }
}
