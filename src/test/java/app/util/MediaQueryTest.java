/*
 * Checks MediaQuery.queryPhotosInAlbum against real files in the test media: two pictures in
 * "Trip" and one in "Home", with fixed modification times. The name is passed as "trip", so
 * matching the Trip folder does not depend on case. Only Trip's two files come back, newest first.
 * Each has its title from the file name without extension and dateTaken from the modification
 * time.
 */
package app.util;

import android.graphics.Color;

import com.prisario.photoeditor.entity.OriginalPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import photo.view.hd.gallery.TestMedia;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {
    @Test
    public void albumQueryReturnsTheFolderFilesNewestFirst() throws Exception {
        File media = TestMedia.folder();
        File older = TestMedia.picture(new File(media, "Trip"), "beach.jpg");
        File newer = TestMedia.picture(new File(media, "Trip"), "hill.png", 32, 32, Color.BLUE);
        TestMedia.picture(new File(media, "Home"), "cat.jpg");
        older.setLastModified(1_600_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);

        List<OriginalPhoto> photos = MediaQuery.queryPhotosInAlbum(RuntimeEnvironment.getApplication().getContentResolver(), "trip");

        assertEquals(2, photos.size());
        assertEquals(newer.getAbsolutePath(), photos.get(0).path);
        assertEquals("hill", photos.get(0).title);
        assertEquals(1_700_000_000_000L, photos.get(0).dateTaken);
        assertEquals(older.getAbsolutePath(), photos.get(1).path);
    }
}
