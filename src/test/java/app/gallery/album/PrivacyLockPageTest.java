/*
 * Drives the main screen's privacy tab through its lock under Robolectric. Each test builds
 * MainActivity, opens the tab with the fixture helpers, and then works the lock views, the
 * security-question screen or the password screen that the tab starts. Steps share state through
 * AppPreferences (passwords, question, answer) and HiddenImageDao (hidden pictures and their
 * album). Each test therefore begins from freshProcess and the three-picture album. A started
 * screen is followed by taking the next started Intent from the current activity's shadow and
 * building that activity from it.
 */
package app.gallery.album;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.AppPreferences;
import app.gallery.adapter.PrivacyPhotoAdapter;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.PrivacyFixture.drawPattern;
import static photo.view.hd.gallery.TestViews.find;
import static photo.view.hd.gallery.PrivacyFixture.freshProcess;
import static photo.view.hd.gallery.PrivacyFixture.hideAll;
import static photo.view.hd.gallery.PrivacyFixture.itemWithText;
import static photo.view.hd.gallery.PrivacyFixture.openPrivacyTab;
import static photo.view.hd.gallery.PrivacyFixture.pass;
import static photo.view.hd.gallery.PrivacyFixture.recycler;
import static photo.view.hd.gallery.PrivacyFixture.scannedAlbum;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyLockPageTest {
    /**
     * Set by startWithHiddenPictures, or directly in the test that starts without a password.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        scannedAlbum("a.jpg", "b.jpg", "c.jpg");
    }

    /** With the password 1234 and a security question set, hides the pictures, a.jpg into folder "Secret". */
    private void startWithHiddenPictures() throws Exception {
        AppPreferences.getInstance().setSafeNumberPassword("1234");
        AppPreferences.getInstance().setQuestion("First pet?");
        AppPreferences.getInstance().setAnswer("Rex");
        // The activity is built only after the preferences are written, so the tab finds a number
        // password and a question already set.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        hideAll(main.get());
        // Only the first entry of the hidden list moves into "Secret". Which file that is depends
        // on the order queryVisible returns.
        List<ImageEntity> hidden = HiddenImageDao.getInstance().queryVisible(false);
        HiddenImageDao.getInstance().setAlbum(hidden.subList(0, 1), "Secret");
    }

    @Test
    public void wrongTriesLockOutThenTheRightPasswordShowsFoldersAndPictures() throws Exception {
        startWithHiddenPictures();
        View page = openPrivacyTab(main.get());
        EditText number = page.findViewById(R.id.number_input);
        TextView tip = page.findViewById(R.id.lock_tip);
        // While locked, the number field shows and no list exists yet.
        assertTrue(number.isShown());
        assertNull(recycler(page));
        // Each setText counts as one whole-number entry, even with the same text. After four wrong
        // entries the tip carries the number 1 in lock_wrong.
        for (int i = 0; i < 4; i++) {
            number.setText("0000");
        }
        assertEquals(main.get().getString(R.string.lock_wrong, 1), tip.getText().toString());
        number.setText("0000");
        // The fifth wrong entry disables the field.
        assertFalse(number.isEnabled());
        // Lockout runs on simulated time. At 1500 ms the tip must show the countdown with 28.
        // After 1500 + 28500 = 30000 ms in all, the field is enabled again.
        pass(1500);
        assertEquals(main.get().getString(R.string.lock_retry_countdown, 28L), tip.getText().toString());
        pass(28500);
        assertTrue(number.isEnabled());

        // The right password unlocks. The list fills later than setText returns, so it is polled
        // with waitFor rather than checked at once.
        number.setText("1234");
        waitFor(() -> recycler(page) != null && recycler(page).getChildCount() > 0);
        // Unlocking takes the LockView out of the page hierarchy, not just out of sight.
        assertNull(find(page, LockView.class));
        RecyclerView list = recycler(page);
        // The test expects 2 pictures in the adapter: three were hidden and one was moved into
        // "Secret", which appears as its own item under the album name.
        assertEquals(2, ((PrivacyPhotoAdapter) list.getAdapter()).getImages().size());
        assertNotNull(itemWithText(list, "Secret"));
    }

    @Test
    public void forgotAsksTheSecurityQuestionThenANewPasswordUnlocks() throws Exception {
        startWithHiddenPictures();
        View page = openPrivacyTab(main.get());
        // lock_forget starts the security screen. Its Intent is taken from MainActivity's shadow
        // and the screen is built from it.
        page.findViewById(R.id.lock_forget).performClick();
        Intent forgot = shadowOf(main.get()).getNextStartedActivity();
        SetSecurityActivity security = Robolectric.buildActivity(SetSecurityActivity.class, forgot).setup().get();
        EditText question = security.findViewById(R.id.security_question_input);
        assertEquals("First pet?", question.getText().toString());
        // The stored question is shown but cannot be edited in this flow.
        assertFalse(question.isEnabled());
        ((EditText) security.findViewById(R.id.security_answer_input)).setText("Tom");
        security.findViewById(R.id.security_save).performClick();
        // A wrong answer only toasts; no password screen is started.
        assertEquals(security.getString(R.string.security_wrong_answer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(security).getNextStartedActivity());

        ((EditText) security.findViewById(R.id.security_answer_input)).setText(" rex ");
        security.findViewById(R.id.security_save).performClick();
        Intent reset = shadowOf(security).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, reset).setup().get();
        EditText number = set.findViewById(R.id.number_input);
        // The new number is entered twice, the second as confirmation. It is then stored and the
        // screen finishes.
        number.setText("5678");
        number.setText("5678");
        assertEquals("5678", AppPreferences.getInstance().getSafeNumberPassword());
        assertTrue(set.isFinishing());
        // MainActivity's privacy page unlocks after the reset without another entry.
        waitFor(() -> recycler(page) != null);
        assertTrue(recycler(page).getAdapter() instanceof PrivacyPhotoAdapter);
    }

    @Test
    public void withoutAPasswordTheTabSetsOneThenAsksForTheQuestionAndOpens() throws Exception {
        // No password is stored in this test, so the tab shows the setting flow with lock_switch
        // visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View page = openPrivacyTab(main.get());
        assertTrue(page.findViewById(R.id.lock_switch).isShown());
        PatternLockView grid = page.findViewById(R.id.pattern_lock);
        // The pattern is drawn twice, the second as confirmation. It is stored as the cell indexes
        // joined by commas: "0,4,8,5".
        drawPattern(grid, 0, 4, 8, 5);
        drawPattern(grid, 0, 4, 8, 5);
        assertEquals("0,4,8,5", AppPreferences.getInstance().getPassword());
        // Setting the first password then starts the security-question screen.
        Intent question = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetSecurityActivity.class.getName(), question.getComponent().getClassName());
        SetSecurityActivity security = Robolectric.buildActivity(SetSecurityActivity.class, question).setup().get();
        // Saving with empty fields toasts security_input_empty and keeps the screen open.
        security.findViewById(R.id.security_save).performClick();
        assertEquals(security.getString(R.string.security_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(security.isFinishing());
        // Even with no question saved, after 500 ms the lock view is gone. The tab shows its empty
        // message, since nothing is hidden in this test.
        pass(500);
        assertNull(page.findViewById(R.id.lock_view));
        assertEquals(main.get().getString(R.string.private_no_items), ((TextView) page.findViewById(R.id.empty_message)).getText().toString());
    }
}
