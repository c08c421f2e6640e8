/*
 * Checks the lock screen's wrong-password lockout with Robolectric's paused main looper, so the
 * countdown advances only when the test moves the clock forward. Typing four characters into the
 * number field is enough to submit a guess.
 */
package app.core;

import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.activity.LockActivtiy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountdownManagerTest {
    @Before
    public void setUp() throws Exception {
        // Resets the process state so preferences and statics from earlier tests do not leak in.
        TestProcess.fresh();
    }

    @After
    public void relock() {
        // FLAG_TWO is a static that a successful unlock sets, so it is cleared to keep later tests
        // independent.
        DefaultValues.FLAG_TWO = false;
    }

    @Test
    public void fiveWrongPasswordsLockTheLockScreenForThirtySeconds() throws Exception {
        AppPreferences.getInstance().setSafeNumberPassword("1234");
        LockActivtiy lock = Robolectric.buildActivity(LockActivtiy.class).setup().get();
        EditText input = lock.findViewById(R.id.number_input);
        TextView tip = lock.findViewById(R.id.lock_tip);
        // Four wrong guesses leave the tip showing lock_wrong with 1, and the fifth turns the
        // input off.
        for (int i = 0; i < 4; i++) {
            input.setText("0000");
        }
        assertEquals(lock.getString(R.string.lock_wrong, 1), tip.getText().toString());
        input.setText("0000");
        assertFalse(input.isEnabled());

        // The shared countdown ticks on the lock screen each second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(lock.getString(R.string.lock_retry_countdown, 19L), tip.getText().toString());
        assertFalse(input.isEnabled());
        // Another 21 seconds, 31 in all, pass the end of the lockout: the input is enabled and the
        // tip goes back to the enter-number prompt.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(input.isEnabled());
        assertEquals(lock.getString(R.string.lock_enter_number), tip.getText().toString());

        // The correct password finishes the lock activity and sets FLAG_TWO.
        input.setText("1234");
        assertTrue(lock.isFinishing());
        assertTrue(DefaultValues.FLAG_TWO);
    }
}
