/*
 * Runs the photo editor activity end to end under Robolectric. It opens a picture from the gallery
 * viewer or from the single-picture picker, sizes and rotates it on load, and leaves with back. It
 * also saves to the launcher's path and hands the saved file to the share screen. setUp points the
 * "media" content authority at a folder provider over the external storage path, so scans and
 * gallery rows read the real files that TestMedia writes. Loading and saving finish
 * asynchronously, so bitmaps, finishing and toasts are checked through waitFor, which idles the
 * main looper between polls.
 */
package com.prisario.photoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.android.providers.media.FolderMediaProvider;
import com.prisario.gallery.activity.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;

import app.editor.PhotoEditorLauncher;
import app.gallery.data.MediaScanner;
import app.util.AppSettings;
import app.util.MediaQuery;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor host: opened from the gallery's viewer, it shows the picture, leaves with back, and its
 * saved picture lands in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the code under test finds both storage permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store serves the whole external storage, where the editor saves.
        root = new File(MediaQuery.EXTERNAL_STORAGE_PATH);
        root.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        FolderMediaProvider provider = new FolderMediaProvider(root);
        // attachInfo gives the provider its context and authority before registration, so resolver
        // calls under "media" reach the folder provider.
        provider.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", provider);
    }

    /** Polls the main looper until the condition holds, at most about 4 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 polls of 20 ms add up to 4000 ms of sleeping; idling after each sleep delivers
        // callbacks that were posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more so that a wait which runs out fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Colours equal within JPEG's error. */
    static void assertNear(int expected, int actual) {
        // Each channel may differ by at most 23 out of 255; the actual colour in hex becomes the
        // failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void editFromViewerThenBackOrSaveIntoGallery() throws Exception {
        File picture = TestMedia.picture(new File(root, "Trip"), "edit_me.jpg", 64, 48, Color.RED);
        MediaScanner.getInstance().scheduleScan();
        // The scan runs asynchronously, so the test polls until the media rows include the new
        // picture.
        waitFor(() -> TestProcess.row(picture) != null);

        // The viewer's "edit" goes through ImageActions.editImage -> PhotoEditorLauncher (request 3).
        PhotoPreviewActivity starter = Robolectric.buildActivity(PhotoPreviewActivity.class).create().get();
        // The viewer gets a one-item list at index 0; Robolectric only records the start, so the
        // viewer is built from that recorded intent.
        PhotoPreviewActivity.start(starter, Collections.singletonList(TestProcess.row(picture)), 0, null);
        PhotoPreviewActivity viewer = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        viewer.findViewById(R.id.preview_edit).performClick();
        // The click only records a start-for-result; its intent and request code are read back
        // here and reused to open the editor.
        ShadowActivity.IntentForResult edit = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(3, edit.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), edit.intent.getData());

        // Opened, the picture is shown; back leaves without a result.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_image)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        // (32, 24) is the centre of the 64 × 48 picture; assertNear allows for JPEG loss.
        assertNear(Color.RED, shown.getPixel(32, 24));
        editor.findViewById(R.id.editor_back).performClick();
        assertTrue(editor.isFinishing());
        // RESULT_CANCELED is also an activity's result when none is set, so back leaves without
        // setting one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // Save writes the picture under the save path and answers RESULT_OK.
        PhotoEditorActivity again = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        // A second instance is built from the same intent because the first is finishing, and it
        // waits for its own bitmap to load.
        waitFor(() -> again.getCurrentBitmap() != null);
        again.findViewById(R.id.editor_save).performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The saved file's path goes on to the share screen.
        File newest = new File(shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("path"));
        // The parent must equal the AppSettings save path exactly, so the file sits directly in
        // that folder and not in a subfolder.
        assertEquals(new File(AppSettings.getInstance().getSavePath()), newest.getParentFile());
        Bitmap written = BitmapFactory.decodeFile(newest.getAbsolutePath());
        assertEquals(64, written.getWidth());
        assertEquals(48, written.getHeight());
        // Width and height match the source, so a save without edits keeps the picture's size.
        assertNear(Color.RED, written.getPixel(10, 10));

        // The viewer rescans on RESULT_OK and the gallery then lists the saved picture.
        shadowOf(viewer).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> TestProcess.row(newest) != null);
    }

    @Test
    public void pickerSingleModeOpensEditorOnTappedPicture() throws Exception {
        File picture = TestMedia.picture(new File(TestMedia.folder(), "Pick"), "pick_me.jpg", 40, 60, Color.BLUE);
        // The select-one action with module 0 puts the picker in single mode, where choosing a
        // picture goes straight to the editor.
        Intent intent = new Intent(app, PictureSelectActivity.class).setAction("PICTURE_SELECT_ACTIVITY_SELECT_ONE")
                .putExtra("MODULE_ID", 0);
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, intent).setup().get();
        // A grid tap hands the path to addPhoto (the grid itself lists only /storage/ paths, which a
        // test folder is not).
        picker.addPhoto(picture.getAbsolutePath());
        ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        // The picker uses request code 2, where the viewer used 3.
        assertEquals(2, edit.requestCode);
        assertEquals(Uri.fromFile(picture), edit.intent.getData());

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        waitFor(() -> editor.getCurrentBitmap() != null);
        assertEquals(40, editor.getCurrentBitmap().getWidth());
        // (20, 30) is the centre of the 40 × 60 picture.
        assertNear(Color.BLUE, editor.getCurrentBitmap().getPixel(20, 30));
    }

    private PhotoEditorActivity openEditor(Intent intent) throws Exception {
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Waiting on isFinishing as well lets a picture that fails to open end the wait at once,
        // instead of timing out on a bitmap that never arrives.
        waitFor(() -> editor.getCurrentBitmap() != null || editor.isFinishing());
        return editor;
    }

    @Test
    public void openedPictureIsTurnedUprightAndFitsTheEditorLimits() throws Exception {
        File dir = new File(root, "Big");
        // A wide picture is halved while over twice the limits, then scaled down to 960 wide.
        File wide = TestMedia.picture(dir, "wide.png", 2000, 600, Color.GREEN);
        Bitmap opened = openEditor(new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(wide))).getCurrentBitmap();
        // The 2000:600 ratio is kept: 600 × 960 / 2000 = 288, and halving first to 1000 × 300
        // gives the same 300 × 960 / 1000 = 288.
        assertEquals(960, opened.getWidth());
        assertEquals(288, opened.getHeight());
        // A camera picture stored sideways (EXIF orientation 90) opens upright.
        File sideways = TestMedia.picture(dir, "sideways.jpg", 64, 48, Color.YELLOW);
        // Only the orientation tag changes and the pixels stay 64 × 48, so an upright result shows
        // up as swapped sides: 48 wide and 64 tall.
        ExifInterface exif = new ExifInterface(sideways.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        opened = openEditor(new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(sideways))).getCurrentBitmap();
        assertEquals(48, opened.getWidth());
        assertEquals(64, opened.getHeight());
    }

    @Test
    public void missingPictureReportsAndCloses() throws Exception {
        PhotoEditorActivity editor = openEditor(new Intent(app, PhotoEditorActivity.class)
                .setData(Uri.fromFile(new File(root, "gone.jpg"))));
        // openEditor returns here through its isFinishing branch, since no bitmap ever loads.
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveGoesToTheLaunchersPathOrReportsFailure() throws Exception {
        File picture = TestMedia.picture(new File(root, "Trip"), "collage_out.jpg", 32, 32, Color.RED);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A folder name unique to each run keeps earlier saves out of the file count below; the
        // save itself creates the folder.
        File target = new File(root, "DCIM/Collage" + System.nanoTime());
        // The target path becomes the editor's save folder, and 9 is the request code.
        PhotoEditorLauncher.startEditorForResult(caller, Uri.fromFile(picture), target.getAbsolutePath(), 9);
        PhotoEditorActivity editor = openEditor(shadowOf(caller).getNextStartedActivityForResult().intent);
        editor.findViewById(R.id.editor_save).performClick();
        waitFor(editor::isFinishing);
        assertEquals(1, target.list().length);
        // editor_saved is formatted with the absolute path of the single saved file.
        assertEquals(app.getString(R.string.editor_saved, target.listFiles()[0].getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());

        // A save path under a plain file cannot be made: the failure is shown and the editor stays.
        PhotoEditorLauncher.startEditorForResult(caller, Uri.fromFile(picture),
                new File(picture, "sub").getAbsolutePath(), 9);
        // That folder would sit inside collage_out.jpg, which is a regular file, so it cannot be
        // created.
        PhotoEditorActivity failing = openEditor(shadowOf(caller).getNextStartedActivityForResult().intent);
        failing.findViewById(R.id.editor_save).performClick();
        waitFor(() -> app.getString(R.string.save_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failing.isFinishing());
        // After the failure the loading view is gone and the editor stays open for another try.
        assertEquals(View.GONE, failing.findViewById(R.id.editor_loading).getVisibility());
    }

    @Test
    public void backClosesTheOpenToolBeforeTheEditor() throws Exception {
        File picture = TestMedia.picture(new File(root, "Trip"), "back.jpg", 32, 32, Color.RED);
        PhotoEditorActivity editor = openEditor(new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(picture)));
        // Opening a tool puts a fragment in the tool container; idling lets the fragment
        // transaction run.
        editor.findViewById(R.id.tool_crop).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container));
        // With a tool open, back only removes the tool fragment and leaves the editor open.
        editor.findViewById(R.id.editor_back).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container));
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.editor_back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void savedPictureOpensInTheShareScreenWhichSharesIt() throws Exception {
        File picture = TestMedia.picture(new File(root, "Trip"), "to_share.jpg", 64, 48, Color.RED);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This folder is the save path given to the launcher, and the saved file must land
        // directly in it.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        PhotoEditorLauncher.startEditorForResult(caller, Uri.fromFile(picture), pictures.getAbsolutePath(), 3);
        PhotoEditorActivity editor = openEditor(shadowOf(caller).getNextStartedActivityForResult().intent);
        editor.findViewById(R.id.editor_save).performClick();
        waitFor(editor::isFinishing);
        // After saving, the editor starts the share screen for result, with the saved path in its
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        File saved = new File(started.intent.getStringExtra("path"));
        assertEquals(pictures, saved.getParentFile());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        ImageView image = share.findViewById(R.id.share_image);
        // The share image loads asynchronously, so the test waits for a drawable before sharing.
        waitFor(() -> image.getDrawable() != null);
        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's file provider authority, not a file Uri.
        assertEquals(app.getString(R.string.file_provider_authorities), stream.getAuthority());
        // Reading it through the resolver shows that the provider serves the saved picture, 64
        // pixels wide.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
        }
        share.findViewById(R.id.share_back).performClick();
        assertTrue(share.isFinishing());
    }
}
