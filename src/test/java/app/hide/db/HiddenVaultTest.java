/*
 * Tests the hidden-picture vault through ImageActions and HiddenImageDao. Hiding moves a file to
 * its PathUtils hidden path, drops its gallery row and media-store entry, and adds a hidden entry;
 * unhiding reverses each step. A second test writes a JSON vault list at a fixed external-storage
 * path and expects the first vault query to take its entries over. hidden and inMediaStore look a
 * file up in the vault list and the media store.
 */
package app.hide.db;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppPreferences;
import app.core.ImageActions;
import app.util.PathUtils;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.row;

@RunWith(RobolectricTestRunner.class)
public class HiddenVaultTest {
    private File trip;

    @Before
    public void setUp() throws Exception {
        trip = new File(TestProcess.freshMedia(), "Trip");
    }

    /**
     * Searches the vault entries for the one whose path is the hidden path of file; null when none
     * matches.
     */
    private static ImageEntity hidden(File file) {
        for (ImageEntity image : HiddenImageDao.getInstance().queryVisible(false)) {
            if (image.getFilePath().equals(PathUtils.getHiddenPath(file.getPath()))) {
                return image;
            }
        }
        return null;
    }

    private static boolean inMediaStore(File file) {
        // Matches on the _data column of the external files collection; try-with-resources closes
        // the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount() > 0;
        }
    }

    @Test
    public void hideIntoTheVaultAndUnhideBack() throws Exception {
        File a = TestMedia.picture(trip, "a.jpg");
        File b = TestMedia.picture(trip, "b.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestProcess.waitFor(() -> row(a) != null && row(b) != null);

        // No password yet: the vault asks for one first
        assertFalse(ImageActions.hideImages(main, new ArrayList<>(Arrays.asList(row(a))), null));
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.exists());

        AppPreferences.getInstance().setSafeNumberPassword("1234");
        AtomicBoolean hiddenDone = new AtomicBoolean();
        // With a number password it returns true and later calls the callback, which is polled.
        assertTrue(ImageActions.hideImages(main, new ArrayList<>(Arrays.asList(row(a))), () -> hiddenDone.set(true)));
        TestProcess.waitFor(hiddenDone::get);
        File vaultFile = new File(PathUtils.getHiddenPath(a.getPath()));
        assertFalse(a.exists());
        assertTrue(vaultFile.exists());
        assertNull(row(a));
        assertFalse(inMediaStore(a));
        ImageEntity entry = hidden(a);
        assertTrue(entry.isHidden());
        assertEquals("Trip", entry.getBucketName());
        // A hidden picture is not counted in the trash.
        assertEquals(0, HiddenImageDao.getInstance().queryTrashed().size());
        // The album's other pictures stay in the media store
        assertFalse(new File(trip, ".nomedia").exists());
        assertNotNull(row(b));

        AtomicBoolean unhiddenDone = new AtomicBoolean();
        List<ImageEntity> vault = new ArrayList<>(Arrays.asList(entry));
        // unhideImages takes vault entries, not gallery rows, and restores the file, row, bucket
        // and media-store entry.
        ImageActions.unhideImages(main, vault, () -> unhiddenDone.set(true));
        TestProcess.waitFor(unhiddenDone::get);
        assertTrue(a.exists());
        assertFalse(vaultFile.exists());
        assertNull(hidden(a));
        assertEquals("Trip", row(a).getBucketName());
        assertTrue(inMediaStore(a));
    }

    @Test
    public void theOlderAppsVaultListIsTakenOverWhenTheVaultFirstOpens() throws Exception {
        File vaultFile = TestMedia.picture(trip, ".old.jpg.hide");
        File list = new File(Environment.getExternalStorageDirectory(), "GalleryAndroid3D/Hide_File/.hide_image");
        list.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(list)) {
            // tempEncrtptAlbum becomes the entry's album name and encryptTime its time.
            out.write("[{\"path\":\"" + vaultFile.getPath() + "\",\"bucketName\":\"Trip\",\"size\":" + vaultFile.length()
                    + ",\"encryptTime\":1600000000000,\"trashTime\":0,\"tempEncrtptAlbum\":\"Secret\"}]");
        }
        // No hide call comes first; this query alone reads the list.
        List<ImageEntity> vault = HiddenImageDao.getInstance().queryVisible(false);
        assertEquals(1, vault.size());
        assertEquals(vaultFile.getPath(), vault.get(0).getFilePath());
        assertEquals("Trip", vault.get(0).getBucketName());
        assertEquals("Secret", vault.get(0).getAlbumName());
        assertEquals(1600000000000L, vault.get(0).getTime());
        assertEquals(vaultFile.length(), vault.get(0).getSize());
    }
}
