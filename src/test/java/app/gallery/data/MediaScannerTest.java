/*
 * Checks when MediaScanner runs and what it records into the gallery's image rows. It runs at
 * activity start, on return after a long absence, on a media-store change and on scheduleScan. It
 * records EXIF date, bucket, size, width, coordinates and a geocoded address. Pictures are made
 * with TestMedia and looked up with TestProcess.row; scans finish apart from the test's own steps,
 * so each result is polled with waitFor. Reflection reaches the scanner's geocoder so its answer
 * can be set through the Robolectric shadow.
 */
package app.gallery.data;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import app.core.ImageActions;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.row;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestProcess.fresh();
        app = RuntimeEnvironment.getApplication();
        // Scans run with both storage permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads a private field by name. getDeclaredField looks only at the owner's runtime class, not
     * its superclasses, and throws NoSuchFieldException if the field is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void scanRunsAtStartOnReturnAndOnMediaChangeReadingExifAndPlaces() throws Exception {
        File trip = new File(TestMedia.folder(), "Trip");
        File beach = TestMedia.picture(trip, "beach.jpg");
        ExifInterface exif = new ExifInterface(beach.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:06:05 10:30:00");
        exif.setLatLong(48.8584, 2.2945);
        exif.saveAttributes();
        // The device's geocoder answer, given to the one the scanner resolves places with
        Address paris = new Address(Locale.FRANCE);
        paris.setThoroughfare("Avenue Anatole France");
        paris.setLocality("Paris");
        paris.setCountryName("France");
        // The geocoder is the field "geocoder" of the scanner's field "adManager".
        Geocoder geocoder = (Geocoder) field(field(MediaScanner.getInstance(), "adManager"), "geocoder");
        // From here on, every location lookup on this shadow answers with the one address.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(paris));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The row is polled until its town is set, not just until it exists.
        TestProcess.waitFor(() -> row(beach) != null && "Paris".equals(row(beach).getTown()));
        ImageEntity image = row(beach);
        // The expected millis are parsed in the default time zone, so the test expects the scanner
        // to read the EXIF date as local time too.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2021:06:05 10:30:00").getTime(), image.getDate());
        assertEquals("Trip", image.getBucketName());
        assertEquals(beach.length(), image.getSize());
        assertEquals(64, image.getWidth());
        assertEquals(48.8584, image.getLatitude(), 1e-3);
        assertEquals(2.2945, image.getLongitude(), 1e-3);
        // Thoroughfare, locality and country name are joined by commas with no spaces.
        assertEquals("Avenue Anatole France,Paris,France", image.getAddress());

        // Back after more than five minutes away: scanned again
        File hill = TestMedia.picture(trip, "hill.jpg");
        exif = new ExifInterface(hill.getPath());
        exif.setLatLong(-33.8568, -70.65);
        exif.saveAttributes();
        controller.pause().stop();
        // Time is simulated: the main looper's clock moves six minutes without waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        controller.start().resume();
        // South and west, the coordinates are negative
        TestProcess.waitFor(() -> row(hill) != null && row(hill).getLatitude() != 0);
        assertEquals(-33.8568, row(hill).getLatitude(), 1e-3);
        assertEquals(-70.65, row(hill).getLongitude(), 1e-3);

        // Another app adds a picture: the media observer starts a scan a few seconds later
        File lake = TestMedia.picture(trip, "lake.jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, lake.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Asserted before any idling, so the row cannot come from the insert itself.
        assertNull(row(lake));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestProcess.waitFor(() -> row(lake) != null);
    }

    @Test
    public void fileRemovedOutsideTheAppLeavesTheGalleryAndComesBackWithIt() throws Exception {
        File trip = new File(TestMedia.folder(), "Trip");
        File a = TestMedia.picture(trip, "a.jpg");
        File b = TestMedia.picture(trip, "b.jpg");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestProcess.waitFor(() -> row(a) != null && row(b) != null);
        // b is marked favourite before it leaves the folder.
        ImageActions.toggleFavorite(app, row(b));

        File kept = new File(app.getCacheDir(), "b.jpg");
        // Moving the file into the cache dir takes it out of the scanned folder without deleting
        // it.
        assertTrue(b.renameTo(kept));
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> row(b) == null);
        // Only a remains among images of type 0.
        assertEquals(1, ImageDbManager.getInstance().getImagesByType(0).size());

        assertTrue(kept.renameTo(b));
        MediaScanner.getInstance().scheduleScan();
        // Moving the file back and rescanning restores its row.
        TestProcess.waitFor(() -> row(b) != null);
        // its favourite mark (collect_time) came back with it
        assertTrue(row(b).isFavorite());
    }
}
