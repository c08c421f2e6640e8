/*
 * Tests of the search screen, run against three pictures whose capture dates are written to EXIF.
 * Two are in Trip from June 2015, and one is in Pets from January 2014; only the first of the Trip
 * pictures is geotagged. setUp plants a Paris address in the geocoder the scanner holds, reached
 * through reflection, then scans, waits for one address group and opens SearchActivity. type
 * writes into the SearchView's text field, and expect polls until the results show the given
 * picture count and album titles. Tests cover keyword and tag searches, the saved history, and the
 * selection bars for pictures and for albums.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ads.GalleryGroupUtils;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.menu.PopupItem;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestViews;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {
    private File media;
    private SearchActivity activity;
    private RecyclerView results;

    /**
     * Writes a picture, then sets its EXIF capture time, which uses the EXIF form "yyyy:MM:dd
     * HH:mm:ss". Coordinates are added only when located is true. saveAttributes rewrites the
     * file, so the scanner reads the new tags.
     */
    private static File picture(File dir, String name, int color, String taken, boolean located) throws Exception {
        File file = TestMedia.picture(dir, name, 64, 48, color);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        if (located) {
            exif.setLatLong(48.8584, 2.2945);
        }
        exif.saveAttributes();
        return file;
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses, so a missing or renamed field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        media = TestMedia.folder();
        picture(new File(media, "Trip"), "beach.jpg", Color.YELLOW, "2015:06:05 12:00:00", true);
        picture(new File(media, "Trip"), "dunes.jpg", Color.RED, "2015:06:07 12:00:00", false);
        picture(new File(media, "Pets"), "cat.jpg", Color.GRAY, "2014:01:10 12:00:00", false);
        // The device's geocoder names the place of the located picture
        Address paris = new Address(Locale.FRANCE);
        paris.setLocality("Paris");
        paris.setCountryName("France");
        // Follows the scanner's adManager field to its geocoder. After setFromLocation, that
        // geocoder answers every reverse lookup with the Paris address.
        Geocoder geocoder = (Geocoder) field(field(MediaScanner.getInstance(), "adManager"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(paris));
        MediaScanner.getInstance().scheduleScan();
        // Only the located picture yields an address, so exactly one address group means the scan
        // has finished reverse geocoding.
        waitFor(() -> ImageDbManager.getInstance().getAddressGroups().size() == 1);

        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = activity.findViewById(R.id.recyclerview);
    }

    private void type(String text) {
        // Finds the SearchView in the window, then its EditText. Setting the text fires the
        // screen's text listeners just as typing does.
        TestViews.find(TestViews.find(activity.getWindow().getDecorView(), SearchView.class), EditText.class).setText(text);
    }

    /**
     * Counts only rows holding an image view, so headers and album rows are not counted.
     */
    private int pictureCount() {
        int count = 0;
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                count++;
            }
        }
        return count;
    }

    /** Waits until the results show this many pictures and these albums. */
    private void expect(int pictures, String... albums) throws Exception {
        // The search layout must be showing rather than the default page. The album titles must
        // match in order and in number, so a call with no albums requires that no album row is
        // shown.
        waitFor(() -> activity.findViewById(R.id.search_layout).isShown() && pictureCount() == pictures
                && texts(results, R.id.album_item_title).equals(Arrays.asList(albums)));
    }

    /**
     * Returns the row whose view with this id shows exactly the given text; throws when none does.
     */
    private View child(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void keywordsFindPicturesAndAlbumsAndTagsNarrow() throws Exception {
        // The default page offers the pictures by year and by place, each opening its pictures
        RecyclerView places = activity.findViewById(R.id.place_recyclerview);
        RecyclerView times = activity.findViewById(R.id.time_recyclerview);
        // Waits for the place groups to load. Years are then listed newest first, and each group
        // opens only its own pictures.
        waitFor(() -> texts(places, R.id.album_item_title).equals(Collections.singletonList("Paris")));
        assertEquals(Arrays.asList("2015", "2014"), texts(times, R.id.album_item_title));
        assertEquals(Collections.singletonList("beach.jpg"), opened(places.getChildAt(0)));
        assertEquals(Collections.singletonList("cat.jpg"), opened(times.getChildAt(1)));

        // "Trip" matches the album by name along with its two pictures, a typed date matches the
        // one picture taken that day, and "Paris" matches the geotagged picture.
        type("Trip");
        expect(2, "Trip");
        type("2014-01-10");
        expect(1);
        type("Paris");
        expect(1);

        // Tags of the results narrow the search: a month, then a place
        type("jpg");
        // "jpg" matches every file name, so all three pictures show.
        expect(3);
        RecyclerView tags = activity.findViewById(R.id.recommend_recyclerview);
        // The tags come from the results: both capture months, in the form year.month, and the one
        // place.
        waitFor(() -> texts(tags, R.id.history_text).containsAll(Arrays.asList("2015.06", "2014.01", "Paris")));
        child(tags, R.id.history_text, "2015.06").performClick();
        // The 2015.06 tag keeps the two June pictures, and adding Paris keeps only the geotagged
        // one.
        expect(2);
        child(tags, R.id.history_text, "Paris").performClick();
        expect(1);
        // Back drops the last tag
        activity.onBackPressed();
        expect(2);
    }

    @Test
    public void historySavedOnOpeningAResultAndCleared() throws Exception {
        type("cat");
        expect(1);
        // Opening a result keeps the keyword in the history, shown on the default page
        firstPicture().performClick();
        // Opening a result starts the preview and saves the typed keyword, which loadSavedFolders
        // returns.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Collections.singletonList("cat"), GalleryGroupUtils.loadSavedFolders());
        // Clearing the text returns to the default page, where the history shows one entry.
        type("");
        ViewGroup history = activity.findViewById(R.id.history_flex_box);
        assertTrue(activity.findViewById(R.id.default_layout).isShown());
        assertTrue(history.isShown());
        assertEquals(1, history.getChildCount());

        // A history entry searches again
        history.getChildAt(0).performClick();
        expect(1);
        // Clears the text again, so the history delete button is on screen.
        type("");

        // Deleting asks for confirmation; after OK the stored list is empty and the history box is
        // hidden.
        activity.findViewById(R.id.history_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(GalleryGroupUtils.loadSavedFolders().isEmpty());
        assertFalse(history.isShown());
    }

    @Test
    public void selectionsOfResultsOfferTheirActions() throws Exception {
        type("Trip");
        expect(2, "Trip");
        View imageBar = activity.findViewById(R.id.image_bottom_operation);
        View albumBar = activity.findViewById(R.id.album_bottom_operation);
        TextView count = activity.findViewById(R.id.select_count);

        // A picture held down: the picture actions, and more of them in a list
        assertTrue(firstPicture().performLongClick());
        shadowOf(getMainLooper()).idle();
        assertTrue(imageBar.isShown());
        assertFalse(albumBar.isShown());
        assertEquals(activity.getString(R.string.share_selected_count, 1), count.getText().toString());
        activity.findViewById(R.id.bottom_menu_more).performClick();
        // The overflow is a popup ListView of PopupItems; their ids must come in exactly this
        // order.
        ListView more = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        List<Integer> entries = new ArrayList<>();
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            entries.add(((PopupItem) more.getAdapter().getItem(i)).getId());
        }
        assertEquals(Arrays.asList(R.string.main_add_to_album, R.string.collage, R.string.collection,
                R.string.set_up_photos, R.string.main_exif), entries);
        // Tapping the EXIF entry opens DetailActivity; back then leaves selection and restores the
        // normal title.
        more.performItemClick(null, entries.indexOf(R.string.main_exif), 0);
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.title_switcher)).getDisplayedChild());

        // An album held down: hide, delete, rename and details
        assertTrue(child(results, R.id.album_item_title, "Trip").performLongClick());
        shadowOf(getMainLooper()).idle();
        assertTrue(albumBar.isShown());
        assertFalse(imageBar.isShown());
        assertEquals(activity.getString(R.string.share_selected_count, 1), count.getText().toString());
        activity.findViewById(R.id.bottom_album_details).performClick();
        assertEquals(DetailAlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Renames Trip to Holiday through the dialog's text field.
        activity.findViewById(R.id.bottom_album_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("Holiday");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The typed keyword still finds the two pictures but no album row. Searching the new name
        // then finds the album alone, with no picture rows.
        expect(2);
        type("Holiday");
        expect(0, "Holiday");
    }

    /** Taps a group of the default page and returns the names of the pictures of the album it opens. */
    private List<String> opened(View group) {
        // Each call consumes the next started activity, so the group must open AlbumImageActivity.
        // The picture names are read back from the database by the group_entity extra in the
        // default mode.
        group.performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), album.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        for (ImageEntity image : ImageDbManager.getInstance().getGroupImages(
                (GroupEntity) album.getParcelableExtra("group_entity"), GalleryGroupUtils.defaultMode)) {
            names.add(new File(image.getFilePath()).getName());
        }
        return names;
    }

    /**
     * First result row that holds a picture, skipping album rows; throws when there is none.
     */
    private View firstPicture() {
        for (int i = 0; i < results.getChildCount(); i++) {
            if (results.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                return results.getChildAt(i);
            }
        }
        throw new AssertionError("no picture");
    }
}
