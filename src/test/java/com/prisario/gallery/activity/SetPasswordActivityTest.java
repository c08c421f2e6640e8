/*
 * Tests of setting up the privacy lock: a pattern drawn twice on PatternLockView, a security
 * question and answer, or a digit code instead. Each test starts from freshProcess. In the first,
 * hiding an album before any password exists opens SetPasswordActivity and then
 * SetSecurityActivity, and only a second hide tap moves the files. Patterns are stored as their
 * cell indices joined by commas, so drawing cells 0, 1, 2 and 5 stores "0,1,2,5".
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.view.View;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.lock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.core.AppPreferences;
import app.core.ImageActions;
import app.gallery.data.ImageDbManager;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.PrivacyFixture.drawPattern;
import static photo.view.hd.gallery.PrivacyFixture.freshProcess;
import static photo.view.hd.gallery.PrivacyFixture.itemWithText;
import static photo.view.hd.gallery.PrivacyFixture.pass;
import static photo.view.hd.gallery.PrivacyFixture.recycler;
import static photo.view.hd.gallery.PrivacyFixture.scannedAlbum;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void firstHideSetsAPatternAndQuestionThenHidesThePictures() throws Exception {
        File trip = scannedAlbum("a.jpg", "b.jpg");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The albums page always holds the trash tile, so more than one child means the scanned
        // album has appeared.
        waitFor(() -> recycler(main.get().getWindow().getDecorView()).getChildCount() > 1);
        RecyclerView albums = recycler(main.get().getWindow().getDecorView());
        itemWithText(albums, "Trip").performLongClick();
        pass(600);
        main.get().findViewById(R.id.bottom_album_hide).performClick();

        // With no password yet, the hide button opens password setup and hides nothing.
        Intent setPassword = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        assertTrue(HiddenImageDao.getInstance().queryVisible(false).isEmpty());

        ActivityController<SetPasswordActivity> set = Robolectric.buildActivity(SetPasswordActivity.class, setPassword).setup();
        PatternLockView grid = set.get().findViewById(R.id.pattern_lock);
        // The first drawing sets the pattern and the second confirms it; only then is the pattern
        // stored.
        drawPattern(grid, 0, 1, 2, 5);
        drawPattern(grid, 0, 1, 2, 5);
        assertEquals("0,1,2,5", AppPreferences.getInstance().getPassword());
        // A saved pattern leads on to the security question screen, and the pattern screen
        // finishes.
        Intent question = shadowOf(set.get()).getNextStartedActivity();
        assertEquals(SetSecurityActivity.class.getName(), question.getComponent().getClassName());
        assertTrue(set.get().isFinishing());

        ActivityController<SetSecurityActivity> security = Robolectric.buildActivity(SetSecurityActivity.class, question).setup();
        ((EditText) security.get().findViewById(R.id.security_question_input)).setText("First pet?");
        ((EditText) security.get().findViewById(R.id.security_answer_input)).setText("Rex");
        security.get().findViewById(R.id.security_save).performClick();
        assertEquals("First pet?", AppPreferences.getInstance().getQuestion());
        assertEquals("Rex", AppPreferences.getInstance().getAnswer());
        assertTrue(security.get().isFinishing());

        pass(600);
        // A second hide tap now hides both pictures. Each file is renamed in place to a
        // dot-prefixed name ending in .hide and removed from the image database.
        main.get().findViewById(R.id.bottom_album_hide).performClick();
        waitFor(() -> HiddenImageDao.getInstance().queryVisible(false).size() == 2);
        assertFalse(new File(trip, "a.jpg").exists());
        assertTrue(new File(trip, ".a.jpg.hide").exists());
        assertTrue(ImageDbManager.getInstance().getAllImages().isEmpty());
        // Only the trash tile is left on the albums page.
        waitFor(() -> recycler(main.get().getWindow().getDecorView()).getChildCount() == 1);
    }

    @Test
    public void aShortPatternOrADifferentConfirmationIsRefusedAndDigitsCanBeChosen() throws Exception {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        PatternLockView grid = set.findViewById(R.id.pattern_lock);
        TextView tip = set.findViewById(R.id.lock_tip);
        // A three-cell pattern is refused. A four-cell one asks for confirmation, and a different
        // confirmation is rejected with nothing stored.
        drawPattern(grid, 0, 1, 2);
        assertEquals(set.getString(R.string.lock_min_cells), tip.getText().toString());
        pass(1000);
        drawPattern(grid, 0, 1, 2, 5);
        assertEquals(set.getString(R.string.lock_confirm_pattern), tip.getText().toString());
        drawPattern(grid, 0, 1, 2, 4);
        assertEquals(set.getString(R.string.lock_not_match), tip.getText().toString());
        assertFalse(ImageActions.isPasswordSet());

        // The switch moves to digit entry. The code is typed twice, as entry and then
        // confirmation, and storing it leaves the pattern empty.
        set.findViewById(R.id.lock_switch).performClick();
        EditText number = set.findViewById(R.id.number_input);
        number.setText("2468");
        number.setText("2468");
        assertEquals("2468", AppPreferences.getInstance().getSafeNumberPassword());
        assertTrue(TextUtils.isEmpty(AppPreferences.getInstance().getPassword()));
    }

    @Test
    public void theStoredPasswordOpensTheSettingsWhereItCanBeChanged() throws Exception {
        AppPreferences.getInstance().setSafeNumberPassword("2468");
        AppPreferences.getInstance().setQuestion("First pet?");
        AppPreferences.getInstance().setAnswer("Rex");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        View settings = set.findViewById(R.id.security_settings_layout);
        EditText number = set.findViewById(R.id.number_input);
        // A wrong code keeps the settings hidden, and the stored code reveals them.
        number.setText("1111");
        assertFalse(settings.isShown());
        number.setText("2468");
        assertTrue(settings.isShown());

        set.findViewById(R.id.setting_change_password).performClick();
        // Changing to a pattern stores the new pattern and clears the digit code. The screen stays
        // open on the settings and does not finish.
        set.findViewById(R.id.lock_switch).performClick();
        PatternLockView grid = set.findViewById(R.id.pattern_lock);
        drawPattern(grid, 2, 4, 6, 7);
        drawPattern(grid, 2, 4, 6, 7);
        assertEquals("2,4,6,7", AppPreferences.getInstance().getPassword());
        assertTrue(TextUtils.isEmpty(AppPreferences.getInstance().getSafeNumberPassword()));
        assertTrue(settings.isShown());
        assertFalse(set.isFinishing());
    }
}
