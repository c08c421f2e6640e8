/*
 * Checks the return-from-background rule through MainActivity: how long the screen stayed stopped
 * decides whether the private tab on page 3 is locked again and the media rescanned. The test
 * unlocks the tab by setting DefaultValues.FLAG_TWO and posting a Payload on MainThreadBus, then
 * moves the looper clock while the activity is stopped. Because the flag is static and the bus
 * outlives the test, the @After method resets both.
 */
package com.prisario.gallery.base;

import android.graphics.Color;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.core.DefaultValues;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Payload;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.page;
import static com.prisario.gallery.activity.MainScreen.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private MainActivity activity;

    @After
    public void lock() {
        DefaultValues.FLAG_TWO = false;
        // The bus outlives the test; this screen must not take later tests' events.
        MainThreadBus.getInstance().unregister(activity);
    }

    /** A minute away keeps the private tab open; more than five minutes away relocks it and rescans the media. */
    @Test
    public void returnFromBackgroundRelocksAndRescans() throws Exception {
        File media = MainScreen.media();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> MainScreen.list(page(activity, 0)).getChildCount() > 0);
        // Unlocked as the lock screen leaves it after the right pattern.
        DefaultValues.FLAG_TWO = true;
        // Posting an empty Payload and idling lets the screen react to the flag; page 3 then has
        // no lock view.
        MainThreadBus.getInstance().post(new Payload());
        shadowOf(getMainLooper()).idle();
        assertNull(page(activity, 3).findViewById(R.id.lock_view));

        // Added while the app is away, this picture is what the later rescan must find.
        File added = TestMedia.picture(new File(media, "Trips"), "late.jpg", 64, 48, Color.YELLOW);
        controller.pause().stop();
        // 30 s of looper time is well under the five-minute limit, so page 3 stays unlocked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(page(activity, 3).findViewById(R.id.lock_view));

        controller.pause().stop();
        // Six minutes passes the limit: the lock view is back, the flag is cleared, and the
        // picture added earlier is scanned in.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(6));
        controller.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertNotNull(page(activity, 3).findViewById(R.id.lock_view));
        assertFalse(DefaultValues.FLAG_TWO);
        waitFor(() -> MainScreen.paths().contains(added.getAbsolutePath()));
    }
}
