/*
 * Checks that the date header of the pictures timeline follows the system clock and locale
 * broadcasts. Each test changes the JVM's default time zone or locale, checks that the header
 * keeps its old text until the matching broadcast is sent, and then waits for new text. The @After
 * method puts back the defaults captured when the test object was made and resets DateFormatter,
 * so later tests see the usual dates.
 */
package com.prisario.gallery.receiver;

import android.content.Intent;
import android.view.View;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import app.core.DateFormatter;
import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.MainScreen.page;
import static com.prisario.gallery.activity.MainScreen.texts;
import static com.prisario.gallery.activity.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateAndLocaleReceiverTest {
    /**
     * Captured when the test instance is created, before a test changes the defaults.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        DateFormatter.reset();
    }

    /** The pictures timeline's header, once the main screen shows it. */
    private static String header(MainActivity activity) {
        View pictures = page(activity, 1);
        // Waits until exactly one header is shown, then reads it.
        waitFor(() -> texts(pictures, R.id.item_header_title).size() == 1);
        return texts(pictures, R.id.item_header_title).get(0);
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to registered receivers and runs what they post.
        shadowOf(getMainLooper()).idle();
    }

    /** When the day moves on (here: into a zone a day behind), the clock broadcast relabels the timeline. */
    @Test
    public void dateChangeRelabelsTheTimeline() throws Exception {
        // Pacific/Kiritimati is UTC+14 and Etc/GMT+12 is UTC−12, 26 hours apart, so the same
        // instant falls on different calendar dates in the two zones.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        broadcast(Intent.ACTION_TIME_TICK);
        String today = header(activity);

        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        // DateFormatter is reset so it reads the new zone, yet the header must stay unchanged
        // until the date-change broadcast.
        DateFormatter.reset();
        assertEquals(today, header(activity));
        broadcast(Intent.ACTION_DATE_CHANGED);
        waitFor(() -> !header(activity).equals(today));
    }

    /** A locale change relabels the timeline in the new language. */
    @Test
    public void localeChangeRelabelsTheTimeline() throws Exception {
        Locale.setDefault(Locale.US);
        MainScreen.media();
        MainActivity activity = MainScreen.start();
        String english = header(activity);

        // Changing the default locale alone leaves the header as it was; only the broadcast
        // relabels it.
        Locale.setDefault(Locale.FRANCE);
        assertEquals(english, header(activity));
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        waitFor(() -> !header(activity).equals(english));
        String french = header(activity);
        // Passes if the new header holds any non-empty French month name; the empty check skips
        // the thirteenth entry that DateFormatSymbols returns.
        assertTrue(french, Arrays.stream(new DateFormatSymbols(Locale.FRANCE).getMonths()).anyMatch(m -> !m.isEmpty() && french.contains(m)));
    }
}
