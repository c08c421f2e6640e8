/*
 * Drives the splash screen through its start paths under Robolectric: the consent dialog, the
 * storage permission request, a denial followed by the app-settings dialog, and a launch over a
 * task that is already running. Each test launches WelcomeActivity with the package's launch
 * intent, then answers the dialogs and the permission request by hand, because Robolectric shows
 * no system permission screen. The main looper is idled after each step so posted and delayed work
 * runs. The helpers must be called in order: launch, then agreeConsent where the consent dialog is
 * expected, then answer. Where the splash goes next is read from the intents it started.
 */
package com.prisario.gallery.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import app.gallery.data.ImageDbManager;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Action of the intent the platform starts for a runtime permission request; Robolectric
     * records it as a started activity, so answer has to take it off the queue.
     */
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses the launch intent so the start looks like a tap on the launcher icon; setup runs
     * create, start and resume, and the idle runs whatever those steps posted before the test
     * looks for dialogs or requests.
     */
    private WelcomeActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity activity = (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails unless the latest dialog is a showing AlertDialog; pressing its positive button and
     * idling lets the splash go on to the storage request that the tests read next.
     */
    private void agreeConsent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers as the system would: checks that the last request used code 2000 and that exactly
     * one started intent, the permission dialog, is queued, then reports the same result for every
     * requested permission. With two permissions denied, results is {-1, -1}.
     */
    private static void answer(WelcomeActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        assertEquals(PERMISSION_DIALOG, shadowOf(activity).getNextStartedActivity().getAction());
        // Draining the queue here means a later getNextStartedActivity returns what the splash
        // starts after the answer, not the permission dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
    }

    /** Consent once, storage asked and granted, the media scanned, then the main screen. */
    @Test
    public void startGoesFromConsentAndPermissionToTheMainScreen() throws Exception {
        assertTrue(app instanceof MyApplication);
        // The picture is written before launch, so the scan that follows the grant has something
        // to find.
        File picture = TestMedia.picture(new File(TestMedia.folder(), "Trips"), "red.jpg");
        WelcomeActivity activity = launch();
        agreeConsent();
        assertArrayEquals(BaseActivity.storagePermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The grant on the shadow application is what later permission checks see;
        // onRequestPermissionsResult only reports the answer.
        shadowOf(app).grantPermissions(BaseActivity.storagePermissions);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The main screen's path list must contain the picture; then 1.5 s of looper time lets the
        // splash's delayed start of MainActivity run.
        MainScreen.waitFor(() -> MainScreen.paths().contains(picture.getAbsolutePath()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The consent is not asked again; with storage held the splash goes straight on.
        WelcomeActivity again = launch();
        // An older dialog from the first launch may still be the latest one, so the check is that
        // no showing dialog belongs to the second splash.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getOwnerActivity() == again);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Left before its delay ends, the splash opens nothing.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Destroyed before the 1.5 s pass, the splash must not start the main screen when its
        // delay runs out.
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /** A denial offers the settings dialog; back from settings without storage the splash closes, with it goes on. */
    @Test
    public void deniedStorageOffersTheSettingsDialog() {
        WelcomeActivity activity = launch();
        agreeConsent();
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // OK must open the app details settings screen for a result under code 2000; the shadow
        // lists that intent among both started-for-result and started activities, so the second
        // call drains it.
        MainScreen.click(settings.getWindow().getDecorView(), app.getString(android.R.string.ok));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(2000, opened.requestCode);
        assertEquals(opened.intent, shadowOf(activity).getNextStartedActivity());

        // Returning from settings after allowing storage: the permissions are granted first, then
        // the result is delivered with code 0 and no data.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(opened.intent, 0, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Consent was already given in this test, so the relaunch goes straight to the request;
        // storage was revoked just above.
        WelcomeActivity refused = launch();
        answer(refused, PackageManager.PERMISSION_DENIED);
        // Cancel on the settings dialog must finish the splash and start nothing.
        MainScreen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.cancel));
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    /** A splash launched over a running task closes at once: no consent, no request, no second main screen. */
    @Test
    public void splashOverARunningTaskCloses() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, intent);
        // Marked as not the task root before setup, so the splash sees itself launched over a
        // running app.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        // Idling past the splash delay shows that nothing was only postponed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(controller.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
