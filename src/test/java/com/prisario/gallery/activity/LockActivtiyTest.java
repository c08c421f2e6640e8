/*
 * Checks the pattern lock in front of a private album. setUp scans two pictures and stores a
 * password matching the pattern 0, 3, 6, 7. unlockPrivacyTab then hides the pictures, puts one
 * into the album Secret and unlocks the main screen's privacy tab, leaving main and privacyTab set
 * for the tests. Each test opens Secret, sends the album screen to the background with awayFor and
 * checks the lock screen that comes up on return. One test unlocks it with the right pattern, the
 * other backs out of it.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.lock.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.core.AppPreferences;
import app.gallery.adapter.PrivacyPhotoAdapter;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.PrivacyFixture.drawPattern;
import static photo.view.hd.gallery.PrivacyFixture.freshProcess;
import static photo.view.hd.gallery.PrivacyFixture.hideAll;
import static photo.view.hd.gallery.PrivacyFixture.privateFolder;
import static photo.view.hd.gallery.PrivacyFixture.openPrivacyTab;
import static photo.view.hd.gallery.PrivacyFixture.pass;
import static photo.view.hd.gallery.PrivacyFixture.recycler;
import static photo.view.hd.gallery.PrivacyFixture.scannedAlbum;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockActivtiyTest {
    /**
     * Set by unlockPrivacyTab and read by both tests and by unlocked(); null until that helper
     * runs.
     */
    private ActivityController<MainActivity> main;
    private View privacyTab;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        scannedAlbum("a.jpg", "b.jpg");
        // The patterns drawn in the tests must match this stored value.
        AppPreferences.getInstance().setPassword("0,3,6,7");
    }

    /** Starts the main screen, hides the pictures (the first into folder "Secret") and unlocks the tab. */
    private void unlockPrivacyTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        hideAll(main.get());
        // Only the first hidden picture goes to Secret, so the private album the tests open holds
        // one item.
        HiddenImageDao.getInstance().setAlbum(HiddenImageDao.getInstance().queryVisible(false).subList(0, 1), "Secret");
        privacyTab = openPrivacyTab(main.get());
        drawPattern(privacyTab.findViewById(R.id.pattern_lock), 0, 3, 6, 7);
        waitFor(this::unlocked);
    }

    private boolean unlocked() {
        RecyclerView list = recycler(privacyTab);
        // Before the unlock, the tab has no list or a different adapter, so all three checks are
        // needed to tell that the private photos show.
        return list != null && list.getAdapter() instanceof PrivacyPhotoAdapter && list.getChildCount() > 0;
    }

    /** The user leaves the app from the given screen and comes back after the given time. */
    private static void awayFor(ActivityController<?> top, long millis) {
        // Pause and stop come before the time passes, and restart and resume after, as Android
        // does for an app sent to the background. The last short pass lets work posted on resume
        // run.
        top.pause().stop();
        pass(millis);
        top.restart().resume();
        pass(10);
    }

    @Test
    public void lockImmediatelyLocksAnOpenPrivateAlbumOnReturn() throws Exception {
        // The lock-immediately toggle is set on the settings screen after the current pattern is
        // drawn there.
        ActivityController<SetPasswordActivity> settings = Robolectric.buildActivity(SetPasswordActivity.class).setup();
        drawPattern(settings.get().findViewById(R.id.pattern_lock), 0, 3, 6, 7);
        settings.get().findViewById(R.id.setting_lock_immediately).performClick();
        assertTrue(AppPreferences.getInstance().isLockImmediately());
        settings.pause().stop().destroy();

        unlockPrivacyTab();
        privateFolder(privacyTab, "Secret").performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<AlbumPrivacyActivity> album = Robolectric.buildActivity(AlbumPrivacyActivity.class, open);
        // Pausing main, setting up the album and only then stopping main follows Android's order
        // when one screen starts another.
        main.pause();
        album.setup();
        main.stop();
        waitFor(() -> recycler(album.get().getWindow().getDecorView()) != null);

        // With lock immediately on, one second away is enough for the album to start the lock
        // screen on return, and the privacy tab locks as well.
        awayFor(album, 1_000);
        Intent lock = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(LockActivtiy.class.getName(), lock.getComponent().getClassName());
        assertNull(privacyTab.findViewById(R.id.recyclerview));
        album.pause();
        LockActivtiy check = Robolectric.buildActivity(LockActivtiy.class, lock).setup().get();
        album.stop();
        PatternLockView grid = check.findViewById(R.id.pattern_lock);
        // A wrong pattern keeps the lock screen open.
        drawPattern(grid, 0, 1, 2, 5);
        assertFalse(check.isFinishing());
        pass(1000);
        drawPattern(grid, 0, 3, 6, 7);
        assertTrue(check.isFinishing());
        // After the right pattern, the tab shows its list again.
        waitFor(this::unlocked);
    }

    @Test
    public void backingOutOfTheLockScreenClosesThePrivateAlbum() throws Exception {
        unlockPrivacyTab();
        privateFolder(privacyTab, "Secret").performClick();
        ActivityController<AlbumPrivacyActivity> album = Robolectric.buildActivity(AlbumPrivacyActivity.class,
                shadowOf(main.get()).getNextStartedActivity());
        main.pause();
        album.setup();
        main.stop();
        // Here lock immediately is off; 61 seconds away still brings up the lock screen.
        awayFor(album, 61_000);
        LockActivtiy check = Robolectric.buildActivity(LockActivtiy.class, shadowOf(album.get()).getNextStartedActivity()).setup().get();
        // Backing out of the lock screen closes the album under it and leaves the tab on its
        // pattern grid.
        check.onBackPressed();
        pass(10);
        assertTrue(album.get().isFinishing());
        assertTrue(privacyTab.findViewById(R.id.pattern_lock).isShown());
    }
}
