/*
 * Tests the picture picker that fills albums. It is reached from the main screen's new-album
 * dialog, from an album's "add photos" entry and, for renaming, from the album tab's selection
 * bar. Each test starts from a fresh-process fixture and the shared media folders, with a
 * filesystem on "/" registered as having 1 GB free. Screens are built from the intent the previous
 * screen started. Results are checked on disk and in the gallery database through inAlbum.
 * tearDown lets background loads settle before deleting the album root.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.prisario.gallery.entity.ImageEntity;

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
import java.util.ArrayList;
import java.util.List;

import app.core.StorageUtils;
import app.gallery.data.ImageDbManager;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddSelectPictureActivityTest {
    /**
     * Root of the test media folders such as Trips and Pets, set again for each test.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        media = MainScreen.media();
        // A phone with 1 GB free
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
    }

    /** The album root is fixed when StorageUtils loads, so it outlives a test: albums made here go. */
    @After
    public void tearDown() {
        // Background loads must finish first, so that none delivers into screens or folders while
        // the album root is removed.
        AlbumImageActivityTest.settle();
        delete(new File(StorageUtils.ALBUM_PATH));
    }

    /**
     * Depth first, since File.delete removes only empty directories. listFiles returns null for a
     * plain file or a missing path, which ends the recursion there.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A new album named in the dialog gets the chosen pictures copied into its folder. */
    @Test
    public void newAlbumCopiesChosenPictures() {
        MainActivity main = MainScreen.start();
        Dialog dialog = newAlbumDialog(main);
        name(dialog, "Holiday");
        AddSelectPictureActivity picker = picker(main);
        // Select all picks the three test pictures, which the title then shows as the selected
        // count.
        shadowOf(picker).clickMenuItem(R.id.menu_select_all);
        assertEquals(picker.getString(R.string.share_selected_count, 3), ((TextView) picker.findViewById(R.id.title_name)).getText().toString());
        // Completing shows the copy dialog. Confirming it with delete_source left alone copies, so
        // the source in Trips must still exist afterwards.
        shadowOf(picker).clickMenuItem(R.id.menu_add_complete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

        File album = StorageUtils.getAlbumDir("Holiday");
        // The copy finishes before the picker does, so once it is finishing the folder and the
        // database can both be checked for three pictures.
        MainScreen.waitFor(picker::isFinishing);
        assertEquals(3, album.list().length);
        assertEquals(3, inAlbum("Holiday").size());
        assertTrue(new File(media, "Trips/red.jpg").exists());
    }

    /** A name with a '/', an empty name and the name of an existing album are refused; the chosen picture is moved. */
    @Test
    public void newAlbumRefusalsAndMove() {
        // Made beforehand so that "Holiday" already exists when it is typed later.
        assertTrue(StorageUtils.getAlbumDir("Holiday").mkdirs());
        MainActivity main = MainScreen.start();
        Dialog dialog = newAlbumDialog(main);
        EditText field = dialog.findViewById(R.id.dialog_edittext);
        // The '/' is rejected as it is typed: a toast names the character and the field is
        // emptied.
        field.setText("a/b");
        assertEquals(main.getString(R.string.rename_input_fliter, "/"), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        // Confirming the now empty field shows the new-album prompt as a toast.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(main.getString(R.string.new_album_name), ShadowToast.getTextOfLatestToast());
        name(dialog, "Holiday");
        assertEquals(main.getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        // After the three refusals the dialog is still open and no picker has been started.
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        name(dialog, "Moved");
        assertFalse(dialog.isShowing());
        AddSelectPictureActivity picker = picker(main);
        RecyclerView list = MainScreen.list(picker.getWindow().getDecorView());
        // the first picture of the first date group
        list.getChildAt(1).findViewById(R.id.item_image_select).performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_add_complete);
        Dialog copy = ShadowDialog.getLatestDialog();
        // Checking delete_source turns the copy into a move.
        copy.findViewById(R.id.delete_source).performClick();
        copy.findViewById(R.id.dialog_button_ok).performClick();

        MainScreen.waitFor(picker::isFinishing);
        // The moved file is found through the database, since which picture comes first in the
        // list decides its name.
        File moved = new File(inAlbum("Moved").get(0));
        assertTrue(moved.exists());
        assertEquals(StorageUtils.getAlbumDir("Moved"), moved.getParentFile());
        // The source must be gone from both test folders, whichever of them it came from.
        assertFalse(new File(media, "Trips/" + moved.getName()).exists() || new File(media, "Pets/" + moved.getName()).exists());
        // Moving takes no picture away from the gallery, so the total stays three.
        assertEquals(3, MainScreen.paths().size());
    }

    /** An album renamed from the album tab's selection bar shows its new name; a blank name is refused. */
    @Test
    public void renameAlbum() {
        MainActivity main = MainScreen.start();
        RecyclerView albums = MainScreen.list(MainScreen.page(main, 0));
        // A long press starts selection mode, which shows the bottom bar with the rename action.
        AlbumImageActivityTest.tile(albums, "Trips").performLongClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.bottom_album_rename).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog opens on the album's current name.
        assertEquals("Trips", ((EditText) dialog.findViewById(R.id.dialog_edittext)).getText().toString());
        // A single space counts as blank: the dialog stays open.
        name(dialog, " ");
        assertTrue(dialog.isShowing());
        name(dialog, "Travels");
        assertFalse(dialog.isShowing());
        // The album list refreshes in the background, so the new title is awaited before checking
        // that the old one is gone.
        MainScreen.waitFor(() -> MainScreen.texts(albums, R.id.album_item_title).contains("Travels"));
        assertFalse(MainScreen.texts(albums, R.id.album_item_title).contains("Trips"));
    }

    /** Add photos of an album: only pictures outside it are offered, also through the albums tab, and land in its folder. */
    @Test
    public void addPhotosFromAlbumsTab() {
        AlbumImageActivity trips = AlbumImageActivityTest.open("Trips");
        RecyclerView grid = AlbumImageActivityTest.grid(trips);
        trips.findViewById(R.id.menu_more).performClick();
        shadowOf(getMainLooper()).idle();
        MainScreen.choose(R.string.add_photos);
        Intent intent = shadowOf(trips).getNextStartedActivity();
        AddSelectPictureActivity picker = Robolectric.buildActivity(AddSelectPictureActivity.class, intent).setup().get();
        // Started from Trips, the picker leaves Trips' pictures out, so its list has only the one
        // date header and one picture.
        RecyclerView list = MainScreen.list(picker.getWindow().getDecorView());
        // one date header and the one picture outside Trips
        MainScreen.waitFor(() -> list.getChildCount() == 2);

        ((TabLayout) picker.findViewById(R.id.main_tab_title)).getTabAt(1).select();
        // Tab 1 lists albums; the album being added to must not be among them.
        shadowOf(getMainLooper()).idle();
        assertFalse(MainScreen.texts(list, R.id.album_item_title).contains("Trips"));
        AlbumImageActivityTest.tile(list, "Pets").performClick();
        // Opening Pets swaps the list to that album's pictures; the wait holds until row 1 is a
        // picture with a selector.
        MainScreen.waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.item_image_select) != null);
        list.getChildAt(1).findViewById(R.id.item_image_select).performClick();
        assertEquals(picker.getString(R.string.share_selected_count, 1), ((TextView) picker.findViewById(R.id.title_name)).getText().toString());
        shadowOf(picker).clickMenuItem(R.id.menu_add_complete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

        MainScreen.waitFor(picker::isFinishing);
        // The picture was copied, so it is in both folders, and the open Trips grid grows from two
        // pictures to three.
        assertTrue(new File(media, "Trips/blue.png").exists());
        assertTrue(new File(media, "Pets/blue.png").exists());
        MainScreen.waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    private static Dialog newAlbumDialog(MainActivity main) {
        // The new-album entry of the main screen's menu opens the naming dialog, which is then the
        // latest dialog.
        MainScreen.openMenu(main);
        MainScreen.choose(R.string.new_album);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the name into the dialog's field and confirms. */
    private static void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(name);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Idling runs what the confirm posts, so the toast, the dialog's state and any started
        // activity are ready for the caller's checks.
        shadowOf(getMainLooper()).idle();
    }

    /** The picture picker the main screen started, once it lists pictures. */
    private static AddSelectPictureActivity picker(MainActivity main) {
        // Takes the intent the main screen started, which must name the picker, and builds the
        // activity from it. Waiting for rows means its pictures have loaded.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddSelectPictureActivity.class.getName(), intent.getComponent().getClassName());
        AddSelectPictureActivity picker = Robolectric.buildActivity(AddSelectPictureActivity.class, intent).setup().get();
        RecyclerView list = MainScreen.list(picker.getWindow().getDecorView());
        MainScreen.waitFor(() -> list.getChildCount() > 0);
        return picker;
    }

    /** The paths of the gallery's pictures whose album (bucket) has this name. */
    static List<String> inAlbum(String name) {
        List<String> paths = new ArrayList<>();
        // Every image in the gallery database is read, and only exact bucket-name matches are
        // kept; with no match the list is empty.
        for (ImageEntity image : ImageDbManager.getInstance().getAllImages()) {
            if (name.equals(image.getBucketName())) {
                paths.add(image.getFilePath());
            }
        }
        return paths;
    }
}
