/*
 * Checks the details screens with Robolectric. setUp writes three pictures in two folders and
 * stamps EXIF fields and a GPS position into one of them. It also makes the scanner's geocoder
 * answer with Paris, then waits until the scan has stored that place. The picture test selects
 * items on the recent screen, opens details through the bottom menu and compares each shown field
 * with values derived from the files, first for one picture and then for all three. The album test
 * goes through the main screen's album tab instead and checks the album details screen.
 */
package com.prisario.gallery.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import app.core.TempDataStore;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The written picture files, kept so the tests can compare sizes, paths and parents with what
     * the screens show.
     */
    private File red, green, old;

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = TestMedia.folder();
        // Trips holds two landscape pictures of 64 x 48 and Pets one portrait picture of 48 x 64,
        // so the single-picture check can tell its subject by the swapped dimensions.
        red = TestMedia.picture(new File(folder, "Trips"), "red.jpg", 64, 48, Color.RED);
        green = TestMedia.picture(new File(folder, "Trips"), "green.jpg", 64, 48, Color.GREEN);
        old = TestMedia.picture(new File(folder, "Pets"), "old.jpg", 48, 64, Color.BLUE);
        // Only old.jpg gets EXIF; saveAttributes writes the attributes back into the file, so the
        // scan and the detail screen read them from disk.
        ExifInterface exif = new ExifInterface(old.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:06:05 10:30:00");
        // A rational focal length: 430/100 = 4.3, expected on screen as 4.3mm.
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "430/100");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.2");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        // In EXIF, white balance 0 is auto and a flash value with bit 0 set means the flash fired,
        // matching the auto and flash-on strings expected below.
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
        exif.setAttribute(ExifInterface.TAG_FLASH, "1");
        // 0.008 s = 1/125 s, which the screen shows as a fraction.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        // 72/1 per unit 2, which is inches in EXIF, is expected as 72ppi.
        exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, "72/1");
        exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, "72/1");
        exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, "2");
        // The position gives the scanner a place to look up through the geocoder set below.
        exif.setLatLong(48.8584, 2.2945);
        exif.saveAttributes();
        // The device's geocoder answer, given to the one the scanner resolves places with
        Address paris = new Address(Locale.FRANCE);
        paris.setLocality("Paris");
        paris.setCountryName("France");
        // Reaches the geocoder through two private-field reads, the scanner's adManager and then
        // its geocoder, and has its shadow answer every location lookup with the Paris address.
        shadowOf((Geocoder) field(field(MediaScanner.getInstance(), "adManager"), "geocoder")).setFromLocation(Collections.singletonList(paris));
        MediaScanner.getInstance().scheduleScan();
        // Blocks until the scan has stored the pictures and geocoded old.jpg, so the screens below
        // read a finished database.
        MainScreen.waitFor(() -> ImageDbManager.getInstance().getAllImages().stream().anyMatch(image -> image.getAddress().contains("Paris")));
    }

    @After
    public void tearDown() {
        AlbumImageActivityTest.settle();
    }

    /** Details of one selected picture (time, name, place, size, dimensions, path, EXIF), then of all three. */
    @Test
    public void detailsOfOneAndOfSeveral() {
        // The recent screen is put into selection mode before any item can be ticked.
        RecentImageActivity recent = RecentImageActivityTest.start();
        RecyclerView list = RecentImageActivityTest.list(recent);
        RecentImageActivityTest.menu(recent, R.string.select);
        // the picture of the older date group
        list.getChildAt(4).findViewById(R.id.item_image_select).performClick();
        DetailActivity one = details(recent);
        // The EXIF date, with colons between the date parts, comes back with dashes.
        assertEquals("2021-06-05 10:30:00", text(one, R.id.detail_time));
        assertEquals("old.jpg", text(one, R.id.detail_title));
        // Locality and country are joined with a comma and no space.
        assertEquals("Paris,France", text(one, R.id.detail_locale));
        // The screen shows the formatted size in upper case, so the expected value is uppercased
        // the same way.
        assertEquals(Formatter.formatFileSize(one, old.length()).toUpperCase(), text(one, R.id.detail_size));
        assertEquals("48 x 64", text(one, R.id.detail_width_height));
        assertEquals(old.getPath(), text(one, R.id.detail_path));
        // A still picture shows no duration row.
        assertEquals(View.GONE, one.findViewById(R.id.detail_duration).getVisibility());
        assertEquals("4.3mm", text(one, R.id.detail_focal_length));
        assertEquals("f/2.2", text(one, R.id.detail_aperture));
        assertEquals("ISO 100", text(one, R.id.detail_iso));
        assertEquals(one.getString(R.string.detail_white_balance_auto), text(one, R.id.detail_white_balance));
        assertEquals(one.getString(R.string.detail_flash_on), text(one, R.id.detail_flash));
        assertEquals("1/125 s", text(one, R.id.detail_expoture_time));
        assertEquals("72ppi", text(one, R.id.detail_resolution));

        // Select all keeps old.jpg selected and adds the other two. Idling lets the selection
        // update before details are opened again.
        recent.findViewById(R.id.select_all).performClick();
        shadowOf(getMainLooper()).idle();
        DetailActivity all = details(recent);
        assertEquals(View.VISIBLE, all.findViewById(R.id.multiple_image_layout).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.single_image_layout).getVisibility());
        // Three selected items: red, green and old.
        assertEquals(all.getString(R.string.select_items, 3), text(all, R.id.selected_count));
        // The multi-selection size is the sum of all three file sizes, again uppercased.
        assertEquals(Formatter.formatFileSize(all, red.length() + green.length() + old.length()).toUpperCase(), text(all, R.id.selected_size));

        // Started again after the process was gone, the page has no list and closes.
        TempDataStore.take("preview_detail", true);
        // Built without an intent, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(DetailActivity.class).setup().get().isFinishing());
    }

    /** An album's details from the album tab's selection bar: name, size, count and folder. */
    @Test
    public void albumDetails() {
        MainActivity main = MainScreen.start();
        // A long click on the Trips tile starts selection on the album tab. Idling lets the bottom
        // bar appear before its details button is clicked.
        AlbumImageActivityTest.tile(MainScreen.list(MainScreen.page(main, 0)), "Trips").performLongClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.bottom_album_details).performClick();
        // Robolectric only records the started intent, so the screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailAlbumActivity.class.getName(), intent.getComponent().getClassName());
        DetailAlbumActivity album = Robolectric.buildActivity(DetailAlbumActivity.class, intent).setup().get();
        assertEquals("Trips", text(album, R.id.detail_title));
        // Only the two Trips pictures count; unlike the picture details, this size is not
        // uppercased.
        assertEquals(Formatter.formatFileSize(album, red.length() + green.length()), text(album, R.id.detail_size));
        assertEquals(album.getString(R.string.selected_count, 2), text(album, R.id.detail_count));
        // The album path is the folder that holds the pictures, not a file path.
        assertEquals(red.getParent(), text(album, R.id.detail_path));
    }

    /** Picks "details" in the selection's bottom menu and opens the screen it starts. */
    private static DetailActivity details(RecentImageActivity recent) {
        // Opens the bottom overflow, idles so its popup shows, and picks the EXIF entry. The
        // recorded intent is taken off the queue, so a later call sees only its own start.
        recent.findViewById(R.id.bottom_menu_more).performClick();
        shadowOf(getMainLooper()).idle();
        MainScreen.choose(R.string.main_exif);
        Intent intent = shadowOf(recent).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws if the id is absent or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
