/*
 * Tests ImageActions on media that TestProcess writes and scans before MainActivity starts. Each
 * check reads a file's current row back through row(), so it sees what the database holds after an
 * action. Actions that finish off the main thread are awaited with TestProcess.waitFor before
 * their results are checked. The tests cover favourites, rotation, rename, set-as, share, the
 * camera, and moving into an album with MoveToAlbumActivity.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.GalleryGroupUtils;
import app.gallery.data.ImageDbManager;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.row;
import static photo.view.hd.gallery.TestProcess.startWithScannedMedia;

@RunWith(RobolectricTestRunner.class)
public class ImageActionsTest {
    private File trip;

    @Before
    public void setUp() throws Exception {
        // Each test starts from freshly reset media and builds its pictures under a Trip folder.
        trip = new File(TestProcess.freshMedia(), "Trip");
    }

    /**
     * Reads the _data path that the system media store holds for a row id; it gives null when no
     * row has that id, so a stale entry after a rename would show up.
     */
    private static String mediaStorePath(long id) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static List<ImageEntity> favourites(MainActivity main) {
        // Builds the favourites group the way the gallery lists it, then fetches its images in the
        // default group mode.
        GroupEntity favourites = new GroupEntity(5, main.getString(R.string.my_favorite), "Favorites");
        return ImageDbManager.getInstance().getGroupImages(favourites, GalleryGroupUtils.defaultMode);
    }

    @Test
    public void favouriteRenameAndRotate() throws Exception {
        File beach = TestMedia.picture(trip, "beach.jpg", 64, 48, 0xFF00FF00);
        MainActivity main = startWithScannedMedia(beach);

        // toggleFavorite returns true both when it adds and when it removes, so the list contents
        // are what tell the two states apart.
        assertTrue(ImageActions.toggleFavorite(main, row(beach)));
        assertEquals(Collections.singletonList(row(beach)), favourites(main));
        assertEquals(main.getString(R.string.collection_add), ShadowToast.getTextOfLatestToast());
        assertTrue(ImageActions.toggleFavorite(main, row(beach)));
        assertTrue(favourites(main).isEmpty());

        // Rotations add up and are stored in the duration field. Two turns of 90 give 180, with
        // the width still 64, and a third gives 270, where width and height swap and the width
        // reads 48.
        ImageActions.rotateImage(row(beach), 90);
        ImageActions.rotateImage(row(beach), 90);
        assertEquals(180, row(beach).getDuration());
        assertEquals(64, row(beach).getWidth());
        ImageActions.rotateImage(row(beach), 90);
        assertEquals(270, row(beach).getDuration());
        assertEquals(48, row(beach).getWidth());

        File sunset = new File(trip, "sunset.jpg");
        AtomicBoolean done = new AtomicBoolean();
        // Rename runs in the background and calls the callback when done. The old row disappears,
        // the rotation moves to the new name, and the media store path follows the file.
        assertTrue(ImageActions.renameImage(main, row(beach), "sunset", () -> done.set(true)));
        TestProcess.waitFor(done::get);
        assertFalse(beach.exists());
        assertTrue(sunset.exists());
        assertNull(row(beach));
        assertEquals(270, row(sunset).getDuration());
        assertEquals(sunset.getPath(), mediaStorePath(row(sunset).getId()));
        assertEquals(main.getString(R.string.toast_rename_success), ShadowToast.getTextOfLatestToast());
    }

    private static MoveToAlbumActivity openAlbumPicker(MainActivity main, ImageEntity image) {
        // start() only queues the intent, so the picker activity is built from it by hand and the
        // looper is idled to load the album list.
        MoveToAlbumActivity.start(main, Arrays.asList(image));
        Intent intent = shadowOf(main).getNextStartedActivity();
        MoveToAlbumActivity picker = Robolectric.buildActivity(MoveToAlbumActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return picker;
    }

    private static void clickAlbum(MoveToAlbumActivity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Only attached child views are searched, so the wanted album must already be laid out on
        // screen; otherwise the test fails with an AssertionError naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.move_item_name);
            if (title != null && name.contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    private static void confirmAddToAlbum(boolean move) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (move) {
            // Ticking delete_source makes the add a move rather than a copy.
            dialog.findViewById(R.id.delete_source).performClick();
        }
        dialog.findViewById(R.id.dialog_button_ok).performClick();
    }

    @Test
    public void setAsShareAndCameraIntents() throws Exception {
        // A DCIM/Camera folder is used so the picture sits where camera shots are kept.
        File camera = new File(TestMedia.folder(new File(Environment.getExternalStorageDirectory(), "DCIM")), "Camera");
        File beach = TestMedia.picture(camera, "beach.jpg");
        MainActivity main = startWithScannedMedia(beach);

        ImageActions.setImageAs(main, row(beach));
        ShadowActivity.IntentForResult setAs = shadowOf(main).getNextStartedActivityForResult();
        // Set-as goes out for a result with request code 7, wrapping an ATTACH_DATA chooser. It
        // carries a read grant, and its data URI must open to the whole file.
        assertEquals(7, setAs.requestCode);
        Intent attach = setAs.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(attach.getData())) {
            assertEquals(beach.length(), in.available());
        }

        ImageActions.shareImage(main, row(beach));
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share stream is the media store URI built from the row's id, not a file path.
        assertEquals(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), String.valueOf(row(beach).getId())),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The camera opens once its permission is granted; its photo is scanned on return
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.requestCameraPermission();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, shot.requestCode);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shot.intent.getAction());
        // The shot is written before the result comes back; even a cancelled result with no data
        // leads to a rescan that picks up the new file.
        File photo = TestMedia.picture(camera, "shot.jpg");
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        TestProcess.waitFor(() -> row(photo) != null);
    }

    @Test
    public void renameToATakenNameAndMovesThatClashOrFail() throws Exception {
        // Gives the root path 500,000 free and available blocks, so storage queries made during
        // the move see room.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        File home = new File(trip.getParentFile(), "Home");
        File a = TestMedia.picture(trip, "a.jpg", 64, 48, 0xFFFF0000);
        File b = TestMedia.picture(trip, "b.jpg");
        File homeA = TestMedia.picture(home, "a.jpg", 20, 10, 0xFF0000FF);
        MainActivity main = startWithScannedMedia(a, b, homeA);

        // Renaming a to b, which already exists, returns false with a name_has_existed toast and
        // leaves a and its row alone.
        assertFalse(ImageActions.renameImage(main, row(a), "b", null));
        assertEquals(main.getString(R.string.name_has_existed), ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        assertNotNull(row(a));

        // Home already has an a.jpg: it is kept, and the moved one takes a free name
        long homeALength = homeA.length();
        MoveToAlbumActivity picker = openAlbumPicker(main, row(a));
        clickAlbum(picker, "Home");
        confirmAddToAlbum(true);
        TestProcess.waitFor(picker::isFinishing);
        // The clash is settled by naming the moved file a(1).jpg, while Home's own a.jpg keeps its
        // length and its 20-pixel width.
        File movedA = new File(home, "a(1).jpg");
        assertFalse(a.exists());
        assertEquals(homeALength, homeA.length());
        assertEquals(20, row(homeA).getWidth());
        assertEquals(64, row(movedA).getWidth());
        assertEquals("Home", row(movedA).getBucketName());
        // The moved row takes Home's bucket name and id, so it groups with the album's other
        // picture.
        assertEquals(row(homeA).getBucketId(), row(movedA).getBucketId());
        assertEquals(movedA.getPath(), mediaStorePath(row(movedA).getId()));

        // b vanishes before the move: nothing lands in Home and the failure is told
        picker = openAlbumPicker(main, row(b));
        // b is deleted after the picker opens but before the album is picked, so the move finds no
        // source file.
        assertTrue(b.delete());
        clickAlbum(picker, "Home");
        confirmAddToAlbum(true);
        TestProcess.waitFor(picker::isFinishing);
        assertEquals(main.getString(R.string.move_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(home, "b.jpg").exists());
        // After the failure the row still claims the Trip bucket and nothing named b.jpg lands in
        // Home.
        assertEquals("Trip", row(b).getBucketName());
    }
}
