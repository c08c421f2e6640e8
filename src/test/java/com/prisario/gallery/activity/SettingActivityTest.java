/*
 * Robolectric tests that change settings on the settings screen by clicking its rows. Each test
 * checks that a choice reaches the "app_sp" shared preferences, the matching static DefaultValues
 * field and the row's summary text, then checks what the choice does elsewhere: trash purging,
 * deletion without trash, slideshow timing in the viewer, hiding small pictures, forcing English,
 * and the screens that the entries open. Each test starts with PrivacyFixture.freshProcess and
 * builds its own SettingActivity. Clicks go through click, which idles the main looper before and
 * after each click. Background work such as scans, purges and deletes is awaited with
 * TestProcess.waitFor.
 */
package com.prisario.gallery.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.SlideView;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import app.core.DefaultValues;
import app.core.ImageActions;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.hide.db.HiddenImageDao;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.PrivacyFixture;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to backdate the delete times
     * of trash items.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // This call comes first so that each test starts from the state PrivacyFixture prepares;
        // every test picture goes into the "Trip" folder under TestMedia.folder().
        PrivacyFixture.freshProcess();
        app = RuntimeEnvironment.getApplication();
        dir = new File(TestMedia.folder(), "Trip");
    }

    /**
     * Opens the same preferences file whose values the tests assert; the keys read below are
     * trash_time, slide_time, is_auto_slide, auto_slide_time, is_hide_pic and key_is_use_english.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    /** Clicks a settings row as a user does, a while after the previous click. */
    private static void click(View view) {
        // The 600 ms idle spaces this click from the previous one. performClick returns true only
        // when a click listener handled it, so the assert fails on a row with no handler. The idle
        // after the click runs whatever the click posted before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the most recently created dialog and fails unless that dialog is still showing, so a
     * step that should have opened a dialog is checked at the same time.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Builds a trash item without the app's delete path: a picture named ".name.hide" in dir, plus
     * a HiddenImageDao row of type 1 whose delete time is the given moment, so the test controls
     * how long ago it was trashed.
     */
    private File trashed(String name, long trashTime) throws Exception {
        File file = TestMedia.picture(dir, "." + name + ".hide", 64, 48, Color.RED);
        ImageEntity entity = new ImageEntity();
        entity.setFilePath(file.getPath());
        entity.setType(1);
        entity.setDeleteTime(trashTime);
        HiddenImageDao.getInstance().insert(entity);
        return file;
    }

    @Test
    public void trashKeepDaysPersistsAndPurgesExpiredItems() throws Exception {
        // Backdated by 10 days and by 2 days. With 5 days kept, 10 > 5 puts the first item past
        // its limit, and 2 < 5 keeps the second.
        File old = trashed("old.jpg", System.currentTimeMillis() - 10 * DAY);
        File recent = trashed("recent.jpg", System.currentTimeMillis() - 2 * DAY);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(activity.findViewById(R.id.trash_time_view));
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.custom_edittext)).setText("5");
        // The custom value 5 has been typed into the edit field; confirming must close the dialog
        // and apply the value.
        click(dialog.findViewById(R.id.dialog_confirm));
        assertFalse(dialog.isShowing());
        // One choice is written three times: to the static DefaultValues.DEFAULT_TRASH_DAYS, to
        // the "trash_time" preference, and to the row text formatted from the same number.
        assertEquals(5, DefaultValues.DEFAULT_TRASH_DAYS);
        assertEquals(5, prefs().getInt("trash_time", 0));
        assertEquals(activity.getString(R.string.setting_trash_times_value, "5"),
                ((TextView) activity.findViewById(R.id.trash_time_text)).getText().toString());

        // The item trashed 10 days ago is past the 5 days kept: its file and its row go
        TestProcess.waitFor(() -> !old.exists());
        // Only the 2-day-old item survives, both as a file and as the single remaining trashed
        // row.
        assertTrue(recent.exists());
        assertEquals(1, HiddenImageDao.getInstance().queryTrashed().size());
        assertEquals(recent.getPath(), HiddenImageDao.getInstance().queryTrashed().get(0).getFilePath());
    }

    @Test
    public void trashKeptNoTimeDeletesAtOnceAndAnEmptyCustomValueIsRefused() throws Exception {
        // One scanned picture, so that the deletion later works on exactly one image.
        File picture = TestMedia.picture(dir, "a.jpg", 64, 48, Color.RED);
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(activity.findViewById(R.id.trash_time_view));
        Dialog dialog = dialog();
        // Picking the custom row and confirming with the edit field still empty must keep the
        // dialog open and leave DEFAULT_TRASH_DAYS at 30.
        click(dialog.findViewById(R.id.custom_layout));
        click(dialog.findViewById(R.id.dialog_confirm));
        assertTrue(dialog.isShowing());
        assertEquals(30, DefaultValues.DEFAULT_TRASH_DAYS);
        click(dialog.findViewById(R.id.immediately_layout));
        click(dialog.findViewById(R.id.dialog_confirm));
        // Reading with a default of -1 proves that the immediate choice actually wrote 0.
        assertEquals(0, prefs().getInt("trash_time", -1));
        assertEquals(activity.getString(R.string.trash_time_immediately),
                ((TextView) activity.findViewById(R.id.trash_time_text)).getText().toString());

        // Deleting now skips the trash
        ImageActions.confirmDelete(activity, ImageDbManager.getInstance().getAllImages(), null);
        // confirmDelete shows a confirmation dialog, and OK starts the deletion. With 0 days kept,
        // the file and its image row go away and the trash table stays empty.
        click(dialog().findViewById(R.id.dialog_button_ok));
        TestProcess.waitFor(() -> !picture.exists() && ImageDbManager.getInstance().getAllImages().isEmpty());
        assertTrue(HiddenImageDao.getInstance().queryTrashed().isEmpty());
    }

    @Test
    public void slideIntervalsAndAutoSlidePersistAndDriveTheViewer() throws Exception {
        TestMedia.picture(dir, "a.jpg", 64, 48, Color.RED);
        TestMedia.picture(dir, "b.jpg", 64, 48, Color.BLUE);
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> ImageDbManager.getInstance().getAllImages().size() == 2);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View autoSlideRow = activity.findViewById(R.id.auto_slide_view);
        // The auto-slide row stays hidden until the auto-slide switch is turned on.
        assertEquals(View.GONE, autoSlideRow.getVisibility());

        click(activity.findViewById(R.id.slide_time_view));
        Dialog dialog = dialog();
        // The 10-second row sets DefaultValues.TYPE_THIRD to 10 and stores "10" as a string under
        // slide_time.
        click(dialog.findViewById(R.id.s10_layout));
        click(dialog.findViewById(R.id.dialog_confirm));
        assertEquals(10, DefaultValues.TYPE_THIRD);
        assertEquals("10", prefs().getString("slide_time", null));
        assertEquals(activity.getString(R.string.setting_slide_time_value, "10"),
                ((TextView) activity.findViewById(R.id.play_time_text)).getText().toString());

        // The switch writes is_auto_slide and makes the auto-slide row visible.
        click(activity.findViewById(R.id.auto_slide_switch));
        assertTrue(prefs().getBoolean("is_auto_slide", false));
        assertEquals(View.VISIBLE, autoSlideRow.getVisibility());
        click(autoSlideRow);
        dialog = dialog();
        ((EditText) dialog.findViewById(R.id.custom_edittext)).setText("4");
        click(dialog.findViewById(R.id.dialog_confirm));
        // The custom 4 seconds goes to DEFAULT_AUTO_SLIDE_SECONDS and is stored as the string "4".
        assertEquals(4, DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS);
        assertEquals("4", prefs().getString("auto_slide_time", null));
        assertEquals(activity.getString(R.string.setting_slide_time_value, "4"),
                ((TextView) activity.findViewById(R.id.auto_play_time_text)).getText().toString());

        // A picture left open for the auto-slide time starts the slideshow, which then moves on
        // every slide interval
        List<ImageEntity> images = ImageDbManager.getInstance().getAllImages();
        // Opens the viewer at index 0 inside the first bucket group; the started intent is then
        // built into a real PhotoPreviewActivity.
        PhotoPreviewActivity.start(activity, images, 0, ImageDbManager.getInstance().getBucketGroups(0).get(0));
        // As on a device, the shown viewer gets the window focus
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        SlideView slides = preview.findViewById(R.id.preview_slideView);
        // Timing with 4 seconds of auto-slide and a 10-second interval: at 3.5 s the slide view is
        // not shown yet, and at 4.5 s it is. 9 s later it still shows the same image, and after
        // 1.5 s more (10.5 s in total) the image has changed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(slides.isShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(slides.isShown());
        ImageEntity first = slides.getCurrentImage();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(first, slides.getCurrentImage());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotEquals(first, slides.getCurrentImage());

        click(activity.findViewById(R.id.auto_slide_switch));
        // Reading with a default of true proves that false was written; the row hides again.
        assertFalse(prefs().getBoolean("is_auto_slide", true));
        assertEquals(View.GONE, autoSlideRow.getVisibility());
    }

    @Test
    public void hidePicturesLeavesSmallOnesOut() throws Exception {
        // The 64×48 picture is the only image the scan finds.
        TestMedia.picture(dir, "small.jpg", 64, 48, Color.RED);
        MediaScanner.getInstance().scheduleScan();
        TestProcess.waitFor(() -> !ImageDbManager.getInstance().getAllImages().isEmpty());
        assertEquals(1, ImageDbManager.getInstance().getAllImages().size());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click(activity.findViewById(R.id.hide_pic_switch));
        // The switch shows its on state through isSelected.
        assertTrue(activity.findViewById(R.id.hide_pic_switch).isSelected());
        assertTrue(prefs().getBoolean("is_hide_pic", false));
        // Pictures under 50 KB are now left out of the gallery's lists
        assertEquals(0, ImageDbManager.getInstance().getAllImages().size());

        click(activity.findViewById(R.id.hide_pic_switch));
        assertFalse(prefs().getBoolean("is_hide_pic", true));
        // Turning the switch off lists the small picture again, so the list follows the switch
        // both ways.
        assertEquals(1, ImageDbManager.getInstance().getAllImages().size());
    }

    @Test
    public void forceEnglishChangesTheLanguage() {
        // The qualifiers apply to activities built after this call, so the screen starts in
        // French.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("fr", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        click(controller.get().findViewById(R.id.language_option_switch));
        // controller.get() is read again after the click to take the recreated screen. Its locale
        // is English and its switch shows as selected.
        assertTrue(prefs().getBoolean("key_is_use_english", false));
        // The screen is created again, now in English
        SettingActivity recreated = controller.get();
        assertEquals(Locale.ENGLISH.getLanguage(), recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(recreated.findViewById(R.id.language_option_switch).isSelected());
    }

    @Test
    public void entriesOpenSimilarPhotosAndPrivacyPolicy() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each entry is clicked and the intent it started is checked by class name. The privacy
        // policy intent is also built into an activity, which must not finish at once and must
        // show its title somewhere in its view tree.
        click(activity.findViewById(R.id.similar_pic_view));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimilarPhotoScanActivity.class.getName(), next.getComponent().getClassName());

        click(activity.findViewById(R.id.privacy_policy_view));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertFalse(policy.isFinishing());
        assertTrue(findText(policy.getWindow().getDecorView(), activity.getString(R.string.privacy_policy_title)));
    }

    /**
     * Depth-first search of the view tree that returns true at the first TextView whose text
     * equals the given string. contentEquals compares the CharSequence contents, so styled text
     * matches too. A leaf that does not match returns false.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (findText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
