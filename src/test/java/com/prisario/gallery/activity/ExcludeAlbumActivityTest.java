/*
 * Checks the exclude-album screen over the Trips and Pets folders that MainScreen.media writes.
 * The screen is opened from the main menu and the Pets switch is turned on. The test then waits
 * until the database marks the Pets picture and the main album tab drops Pets, and checks that a
 * fresh exclude screen still shows the switch on.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.gallery.data.ImageDbManager;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcludeAlbumActivityTest {
    @Before
    public void setUp() throws Exception {
        PrivacyFixture.freshProcess();
        // Writes and scans Trips, with two pictures, and Pets, with one, before any screen starts.
        MainScreen.media();
    }

    @After
    public void tearDown() {
        AlbumImageActivityTest.settle();
    }

    /** An album switched off in the exclude list leaves the album list, and the choice persists. */
    @Test
    public void excludedAlbumLeavesTheListsAndStaysExcluded() {
        MainActivity main = MainScreen.start();
        MainScreen.openMenu(main);
        MainScreen.choose(R.string.exclude_album);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExcludeAlbumActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the recorded intent, as Robolectric does not start it.
        ActivityController<ExcludeAlbumActivity> exclude = Robolectric.buildActivity(ExcludeAlbumActivity.class, intent).setup();
        RecyclerView rows = rows(exclude.get());
        // Pets is the first row, so row 0 holds its switch.
        assertEquals(Arrays.asList("Pets", "Trips"), MainScreen.texts(rows, R.id.album_item_title));
        assertEquals(Arrays.asList("1 photo", "2 photos"), MainScreen.texts(rows, R.id.album_item_extra));
        View petsSwitch = rows.getChildAt(0).findViewById(R.id.exclude_switch);
        assertFalse(petsSwitch.isSelected());
        petsSwitch.performClick();
        assertTrue(petsSwitch.isSelected());
        // The switch's effect reaches the database asynchronously; this polls until a Pets image
        // has exclude time 1.
        MainScreen.waitFor(() -> ImageDbManager.getInstance().getAllImages().stream()
                .anyMatch(image -> image.getFilePath().contains("/Pets/") && image.getExcludeTime() == 1));
        // The exclude screen is closed before the main list is checked.
        exclude.pause().stop().destroy();

        RecyclerView albums = MainScreen.list(MainScreen.page(main, 0));
        MainScreen.waitFor(() -> !MainScreen.texts(albums, R.id.album_item_title).contains("Pets"));
        assertTrue(MainScreen.texts(albums, R.id.album_item_title).contains("Trips"));

        // A new visit shows the switch still on
        RecyclerView again = rows(Robolectric.buildActivity(ExcludeAlbumActivity.class).setup().get());
        assertTrue(again.getChildAt(0).findViewById(R.id.exclude_switch).isSelected());
    }

    private static RecyclerView rows(ExcludeAlbumActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        // Rows load in the background; waiting for both keeps getChildAt(0) from reading an empty
        // list.
        MainScreen.waitFor(() -> rows.getChildCount() == 2);
        return rows;
    }
}
