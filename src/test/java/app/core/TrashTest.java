/*
 * Tests how MainActivity's delete confirmation either moves pictures into the trash or deletes
 * them at once, and how the trash expires old items. Trashed pictures are tracked through
 * HiddenImageDao, and their files move to the path that PathUtils.getHiddenPath gives. Deletes run
 * asynchronously, so each check first waits for its effect.
 */
package app.core;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.hide.db.HiddenImageDao;
import app.util.PathUtils;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static photo.view.hd.gallery.TestProcess.row;
import static photo.view.hd.gallery.TestProcess.startWithScannedMedia;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {
    private File trip;

    @Before
    public void setUp() throws Exception {
        trip = new File(TestProcess.freshMedia(), "Trip");
    }

    private static ImageEntity trashed(File file) {
        // Matches the trashed entry by its hidden path, since trashing moves the file there; it
        // returns null once the entry is gone.
        for (ImageEntity image : HiddenImageDao.getInstance().queryTrashed()) {
            if (image.getFilePath().equals(PathUtils.getHiddenPath(file.getPath()))) {
                return image;
            }
        }
        return null;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing makes sure the click goes to a live confirmation, not a
        // stale dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static boolean inMediaStore(File file) {
        // Queries the system media store by the file's _data path, so it is true while any entry
        // for that path remains.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount() > 0;
        }
    }

    @Test
    public void deleteMovesToTrashOrDeletesAtOnceAsTheSettingsSay() throws Exception {
        File a = TestMedia.picture(trip, "a.jpg");
        File c = TestMedia.picture(trip, "c.jpg");
        MainActivity main = startWithScannedMedia(a, c);

        ImageActions.confirmDelete(main, new ArrayList<>(Arrays.asList(row(a))), null);
        // With the default settings the confirmation uses the confirm_trash text for a count of 1.
        assertEquals(main.getString(R.string.confirm_trash, 1), message());
        confirm();
        TestProcess.waitFor(() -> trashed(a) != null);
        assertFalse(a.exists());
        // Trashing moves the file to its hidden path and drops both the gallery row and the media
        // store entry.
        assertTrue(new File(PathUtils.getHiddenPath(a.getPath())).exists());
        assertNull(row(a));
        assertFalse(inMediaStore(a));

        // Keep-days 0 in the settings: deleted at once
        DefaultValues.DEFAULT_TRASH_DAYS = 0;
        AppPreferences.getInstance().setTrashTime(0);
        ImageActions.confirmDelete(main, new ArrayList<>(Arrays.asList(row(c))), null);
        assertEquals(main.getString(R.string.confirm_delete, 1), message());
        confirm();
        // the file goes first, then its row and media entry
        TestProcess.waitFor(() -> !c.exists() && !inMediaStore(c));
        assertNull(row(c));
        assertFalse(inMediaStore(c));
        assertFalse(new File(PathUtils.getHiddenPath(c.getPath())).exists());
        // Only a from the first step stays in the trash; c left no hidden copy.
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
    }

    @Test
    public void trashExpiresOnlyAfterTheKeepDays() throws Exception {
        File a = TestMedia.picture(trip, "a.jpg");
        File b = TestMedia.picture(trip, "b.jpg");
        MainActivity main = startWithScannedMedia(a, b);
        ImageActions.confirmDelete(main, new ArrayList<>(Arrays.asList(row(a), row(b))), null);
        confirm();
        TestProcess.waitFor(() -> trashed(b) != null);
        // a was trashed 30 days and a minute ago, b a minute short of the 30 keep days
        long now = System.currentTimeMillis();
        ImageEntity oldA = trashed(a);
        // Back-dating by 30 days plus a minute puts a just past the 30 keep days, while b, 30 days
        // less a minute, is just short. Each entry is written back through insert.
        oldA.setDeleteTime(now - Duration.ofDays(30).plusMinutes(1).toMillis());
        HiddenImageDao.getInstance().insert(oldA);
        ImageEntity oldB = trashed(b);
        oldB.setDeleteTime(now - Duration.ofDays(30).minusMinutes(1).toMillis());
        HiddenImageDao.getInstance().insert(oldB);

        // Starting MainActivity again runs the trash expiry, which removes a's entry and hidden
        // file and keeps b's.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestProcess.waitFor(() -> trashed(a) == null);
        assertFalse(new File(PathUtils.getHiddenPath(a.getPath())).exists());
        assertTrue(new File(PathUtils.getHiddenPath(b.getPath())).exists());
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
    }
}
