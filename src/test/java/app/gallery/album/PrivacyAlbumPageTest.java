/*
 * Robolectric tests of the privacy tab on the main screen. Before each test, a fresh process scans
 * three pictures, sets a number password, marks the tab unlocked, hides all three and files a.jpg
 * in a private folder named Secret, leaving b.jpg and c.jpg as loose pictures. The tests then
 * drive folder creation, the folder menu, moving pictures into and out of folders, set-as, share,
 * unhide, delete, sorting and the preview's details. Results are checked in the hidden-image table
 * and in the tab's list. Screens learn of data changes from a Launcher event posted on
 * MainThreadBus, and their loads are asynchronous, so checks poll with waitFor.
 */
package app.gallery.album;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppPreferences;
import app.core.DefaultValues;
import app.gallery.adapter.PrivacyPhotoAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.hide.db.HiddenImageDao;
import app.util.PathUtils;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.PrivacyFixture.chooseMenuItem;
import static photo.view.hd.gallery.PrivacyFixture.freshProcess;
import static photo.view.hd.gallery.PrivacyFixture.hide;
import static photo.view.hd.gallery.PrivacyFixture.itemWithText;
import static photo.view.hd.gallery.PrivacyFixture.openPrivacyTab;
import static photo.view.hd.gallery.PrivacyFixture.pass;
import static photo.view.hd.gallery.PrivacyFixture.privateFolder;
import static photo.view.hd.gallery.PrivacyFixture.recycler;
import static photo.view.hd.gallery.PrivacyFixture.scannedPictures;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyAlbumPageTest {
    /**
     * Controller of the main activity built in setUp. Tests reach the activity through main.get().
     */
    private ActivityController<MainActivity> main;
    /**
     * Root of the privacy tab. The list is looked up again from it on each use, because a reload
     * can replace the list or leave it absent for a moment.
     */
    private View tab;

    /** Hides Trip/a.jpg, Trip/b.jpg and Home/c.jpg, puts a.jpg into folder "Secret" and opens the unlocked tab. */
    @Before
    public void setUp() throws Exception {
        freshProcess();
        scannedPictures("Trip/a.jpg", "Trip/b.jpg", "Home/c.jpg");
        AppPreferences.getInstance().setSafeNumberPassword("1234");
        // The tab was unlocked earlier in this run of the app.
        DefaultValues.FLAG_TWO = true;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Home/c.jpg is hidden before the Trip pictures.
        List<ImageEntity> trip = ImageDbManager.getInstance().getAllImages();
        for (ImageEntity picture : new ArrayList<>(trip)) {
            if (picture.getFilePath().endsWith("/c.jpg")) {
                trip.remove(picture);
                hide(main.get(), Collections.singletonList(picture));
            }
        }
        // The short pause gives the Trip pictures a later hide time than c.jpg. The time sort test
        // depends on that order.
        Thread.sleep(5);
        hide(main.get(), trip);
        // After this move only b.jpg and c.jpg stay loose, hence the wait for 2 below.
        intoFolder("a.jpg", "Secret");
        tab = openPrivacyTab(main.get());
        // Loads run side by side, so one started by the hides can land after the folder change: ask again
        waitFor(() -> {
            if (loosePictures() != 2) {
                // Each poll that still sees the wrong count posts another Launcher event, so a
                // fresh load replaces a stale one.
                MainThreadBus.getInstance().post(Launcher.create());
            }
            return loosePictures() == 2;
        });
    }

    /** Puts a hidden picture into a private folder and tells the screens, as the app does. */
    private static void intoFolder(String name, String folder) {
        // setAlbum records the folder in the hidden table, and the Launcher post makes the open
        // screens reload.
        HiddenImageDao.getInstance().setAlbum(Collections.singletonList(hidden(name)), folder);
        MainThreadBus.getInstance().post(Launcher.create());
    }

    private static ImageEntity hidden(String name) {
        for (ImageEntity entity : HiddenImageDao.getInstance().queryVisible(false)) {
            // Hidden files are matched by the suffix "/." + name + ".hide". For example, a.jpg
            // matches a path ending in /.a.jpg.hide.
            if (entity.getFilePath().endsWith("/." + name + ".hide")) {
                return entity;
            }
        }
        throw new AssertionError(name + " is not hidden");
    }

    private PrivacyPhotoAdapter adapter() {
        return (PrivacyPhotoAdapter) recycler(tab).getAdapter();
    }

    private int loosePictures() {
        RecyclerView list = recycler(tab);
        // A missing list counts as 0, so polling can begin before the tab has built its list.
        return list == null ? 0 : ((PrivacyPhotoAdapter) list.getAdapter()).getImages().size();
    }

    /** The first picture cell of the privacy list (below the folder row). */
    private View firstPicture() {
        RecyclerView list = recycler(tab);
        // Returns the first attached child that holds an item_image_view, skipping the folder row
        // and any other non-picture row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no picture shown");
    }

    /** Long-presses the first picture, so it alone is selected, and returns it. */
    private ImageEntity selectFirstPicture() {
        // Letting pending loads settle first makes the long press land on a bound cell, so the
        // selection holds exactly one picture.
        pass(600);
        firstPicture().performLongClick();
        assertEquals(1, adapter().getSelectionManager().getImages().size());
        return adapter().getSelectionManager().getImages().get(0);
    }

    private String text(int id) {
        return main.get().getString(id);
    }

    private static Dialog confirm(String input) {
        // Types the input into the latest dialog's field and presses confirm. The dialog is
        // returned so callers can check whether it stayed open after a rejected name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(input);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        return dialog;
    }

    @Test
    public void newFolderChecksTheNameThenTakesTheChosenHiddenPictures() throws Exception {
        shadowOf(main.get()).clickMenuItem(R.id.menu_more);
        chooseMenuItem(text(R.string.new_privacy_folder));
        // A blank name keeps the dialog open with the new_folder_name toast. Secret, taken in
        // setUp, gives already_exists. Beach is accepted and closes the dialog.
        assertTrue(confirm(" ").isShowing());
        assertEquals(text(R.string.new_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm("Secret").isShowing());
        assertEquals(text(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm("Beach").isShowing());

        // Accepting the name starts the picker, which the test builds itself from the recorded
        // intent.
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        AddSelectPrivacyActivity add = Robolectric.buildActivity(AddSelectPrivacyActivity.class, pick).setup().get();
        waitFor(() -> recycler(add.getWindow().getDecorView()).getChildCount() > 0);
        shadowOf(add).clickMenuItem(R.id.menu_add_complete);
        // Completing with nothing selected shows the selected_picture toast.
        assertEquals(add.getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        shadowOf(add).clickMenuItem(R.id.menu_select_all);
        shadowOf(add).clickMenuItem(R.id.menu_add_complete);
        // Select all puts the two loose pictures, b.jpg and c.jpg, into Beach. The picker then
        // opens the new folder's page and finishes.
        assertEquals(2, HiddenImageDao.getInstance().queryByAlbum("Beach").size());
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(AlbumPrivacyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beach", opened.getStringExtra("album_name"));
        assertTrue(add.isFinishing());
        privateFolder(tab, "Beach");
        waitFor(() -> loosePictures() == 0);
    }

    @Test
    public void folderMenuRenamesUnhidesAndDeletesAFolder() throws Exception {
        // A second folder, Other holding b.jpg, serves as a taken name for the rename and as the
        // folder deleted at the end.
        intoFolder("b.jpg", "Other");
        // the reload rebinds the rows: a row found before it lands may show another folder by the tap
        privateFolder(tab, "Other");
        privateFolder(tab, "Secret").findViewById(R.id.album_item_more).performClick();
        chooseMenuItem(text(R.string.main_rename));
        // Renaming Secret to the taken name Other is refused. Holiday is accepted and keeps a.jpg
        // in the folder.
        assertTrue(confirm("Other").isShowing());
        assertEquals(text(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        confirm("Holiday");
        assertEquals(1, HiddenImageDao.getInstance().queryByAlbum("Holiday").size());

        privateFolder(tab, "Holiday").findViewById(R.id.album_item_more).performClick();
        chooseMenuItem(text(R.string.main_unencrypt));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Unhiding the folder puts a.jpg back in Trip, and the scan index must list it again.
        // Holiday empties, and only the Other group is left.
        File a = new File(new File(TestMedia.folder(), "Trip"), "a.jpg");
        waitFor(() -> a.exists() && ImageDbManager.getInstance().getImageByPath(a.getPath()) != null);
        assertTrue(HiddenImageDao.getInstance().queryByAlbum("Holiday").isEmpty());
        waitFor(() -> adapter().getGroups().size() == 1);

        privateFolder(tab, "Other").findViewById(R.id.album_item_more).performClick();
        chooseMenuItem(text(R.string.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // Deleting Other clears its entries and leaves no folder groups.
        waitFor(() -> HiddenImageDao.getInstance().queryByAlbum("Other").isEmpty());
        waitFor(() -> adapter().getGroups().isEmpty());
    }

    @Test
    public void picturesMoveIntoAFolderAndBackOut() throws Exception {
        selectFirstPicture();
        pass(600);
        main.get().findViewById(R.id.bottom_menu_more).performClick();
        chooseMenuItem(text(R.string.move_to_folder));
        // Move to folder starts the mover for a result. Choosing Secret there finishes the mover
        // with RESULT_OK, so Secret holds 2 pictures and one loose picture is left.
        Intent move = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        MoveToPrivacyAlbumActivity mover = Robolectric.buildActivity(MoveToPrivacyAlbumActivity.class, move).setup().get();
        itemWithText(recycler(mover.getWindow().getDecorView()), "Secret").performClick();
        assertTrue(mover.isFinishing());
        assertEquals(MoveToPrivacyAlbumActivity.RESULT_OK, shadowOf(mover).getResultCode());
        assertEquals(2, HiddenImageDao.getInstance().queryByAlbum("Secret").size());
        waitFor(() -> loosePictures() == 1);

        privateFolder(tab, "Secret").performClick();
        AlbumPrivacyActivity album = Robolectric.buildActivity(AlbumPrivacyActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The folder page loads asynchronously, so the test waits until its list exists and has
        // rows.
        waitFor(() -> recycler(album.getWindow().getDecorView()) != null && recycler(album.getWindow().getDecorView()).getChildCount() > 0);
        // Below the date header.
        recycler(album.getWindow().getDecorView()).getChildAt(1).performLongClick();
        album.findViewById(R.id.bottom_menu_more).performClick();
        chooseMenuItem(album.getString(R.string.remove_from_folder));
        // Removing the picture from the folder leaves Secret with 1 and returns the picture to the
        // loose list, making 2 again.
        assertEquals(1, HiddenImageDao.getInstance().queryByAlbum("Secret").size());
        waitFor(() -> loosePictures() == 2);
    }

    @Test
    public void selectedHiddenPicturesAreSetAsSharedUnhiddenAndDeleted() throws Exception {
        selectFirstPicture();
        main.get().findViewById(R.id.bottom_menu_more).performClick();
        chooseMenuItem(text(R.string.set_up_photos));
        ShadowActivity.IntentForResult setAs = shadowOf(main.get()).getNextStartedActivityForResult();
        // Set as starts a chooser for a result. The test expects request code 7 and an inner
        // ATTACH_DATA intent, and selection mode ends afterwards.
        assertEquals(7, setAs.requestCode);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) setAs.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(adapter().getSelectionManager().isSelectionMode());

        // The picture selected here for share is the one unhidden next, so the share tap must
        // leave it selected.
        ImageEntity unhidden = selectFirstPicture();
        main.get().findViewById(R.id.bottom_menu_share).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        pass(600);
        main.get().findViewById(R.id.bottom_menu_unhide).performClick();
        // getUnhiddenPath maps the hidden path back to the picture's visible path. That file must
        // exist afterwards, and the scan index then holds this single picture.
        File restored = new File(PathUtils.getUnhiddenPath(unhidden.getFilePath()));
        waitFor(() -> restored.exists() && loosePictures() == 1);
        assertEquals(1, ImageDbManager.getInstance().getAllImages().size());

        ImageEntity deleted = selectFirstPicture();
        pass(600);
        main.get().findViewById(R.id.bottom_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> loosePictures() == 0);
        // Delete moves the last loose picture to the trash table under its hidden path instead of
        // dropping it.
        assertEquals(deleted.getFilePath(), HiddenImageDao.getInstance().queryTrashed().get(0).getFilePath());
    }

    private String loosePictureNames() {
        StringBuilder names = new StringBuilder();
        for (ImageEntity entity : adapter().getImages()) {
            // Names are rebuilt from the hidden paths and joined by spaces. trim removes the
            // trailing space.
            names.append(new File(PathUtils.getUnhiddenPath(entity.getFilePath())).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void picturesSortByAlbumOrByTimeHidden() throws Exception {
        // The default order puts b.jpg first, because it was hidden after c.jpg in setUp.
        assertEquals("b.jpg c.jpg", loosePictureNames());
        shadowOf(main.get()).clickMenuItem(R.id.menu_more);
        chooseMenuItem(text(R.string.sort_by));
        chooseMenuItem(text(R.string.sort_by_album));
        // Sorting by album stores TYPE_FIRST and lists Home's c.jpg before Trip's b.jpg. Switching
        // back to hide time restores the first order.
        assertEquals(DefaultValues.TYPE_FIRST, AppPreferences.getInstance().getPrivateSortType());
        waitFor(() -> loosePictureNames().equals("c.jpg b.jpg"));
        shadowOf(main.get()).clickMenuItem(R.id.menu_more);
        chooseMenuItem(text(R.string.sort_by));
        chooseMenuItem(text(R.string.sort_by_privacy_time));
        waitFor(() -> loosePictureNames().equals("b.jpg c.jpg"));
    }

    @Test
    public void previewOfAHiddenPictureOpensItsPrivateDetails() throws Exception {
        // Tapping a picture opens the preview. Its details menu must route to the private details
        // screen, which shows the first loose picture's hidden path.
        firstPicture().performClick();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        shadowOf(preview).clickMenuItem(R.id.menu_details);
        Intent details = shadowOf(preview).getNextStartedActivity();
        assertEquals(DetailPrivacyActivity.class.getName(), details.getComponent().getClassName());
        DetailPrivacyActivity detail = Robolectric.buildActivity(DetailPrivacyActivity.class, details).setup().get();
        assertEquals(adapter().getImages().get(0).getFilePath(), ((TextView) detail.findViewById(R.id.detail_path)).getText().toString());
    }
}
