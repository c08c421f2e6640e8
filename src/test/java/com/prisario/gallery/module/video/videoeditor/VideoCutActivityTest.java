/*
 * Exercises the video cutter started from the photo viewer: choosing a range with two seek bars,
 * the file-name dialog, the cut itself, and cancelling by leaving. setUp scans one clip, registers
 * a folder-backed media provider under the authority "media", and gives Robolectric's media player
 * and extractor a 10 s length and one video track, then opens the viewer on the clip. Each test
 * reaches the cutter through cutter, which taps the viewer's cut button and waits until the start
 * bar is enabled. Outputs are read from the camera folder, and VideoCutter.isRunning shows whether
 * a cut is still going.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;
import com.prisario.gallery.activity.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.core.StorageUtils;
import app.gallery.data.ImageDbManager;
import photo.view.hd.gallery.R;

import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.openViewerAt;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.view.hd.gallery.TestProcess.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCutActivityTest {
    /**
     * The single sample of the video track, filled with byte 7; the first test expects the saved
     * file to hold exactly these bytes.
     */
    private final byte[] frames = new byte[1500];
    private PhotoPreviewActivity viewer;

    @Before
    public void setUp() throws Exception {
        // Runs first because it sets the external storage root that the provider below is built
        // on.
        File clip = new File(scannedFolder("clip.mp4"), "clip.mp4");
        // the device's media store covers the whole storage, DCIM/Camera included
        FolderMediaProvider store = new FolderMediaProvider(Environment.getExternalStorageDirectory());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", store);
        // a 10 s clip whose video track is one sample (the extractor stand-in reads a track as one piece)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // The declared maximum input size, 4096, is larger than the 1500-byte sample.
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
        Arrays.fill(frames, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), video, frames);
        // Position 0 is the clip, the only scanned item.
        viewer = openViewerAt(0);
    }

    @Test
    public void cutsTheChosenRangeOfTheViewersVideoIntoANewGalleryFile() throws Exception {
        VideoCutActivity cut = openCutter();
        SeekBar start = cut.findViewById(R.id.cut_start_seekbar);
        SeekBar end = cut.findViewById(R.id.cut_end_seekbar);
        // The bars count milliseconds of the clip, and the end bar starts at the full length.
        assertEquals(10000, end.getMax());
        assertEquals(10000, end.getProgress());
        drag(end, 7000);
        drag(start, 2000);
        // Times read as hh:mm:ss, so 2000 ms shows as 00:00:02.
        assertEquals("00:00:02", ((TextView) cut.findViewById(R.id.cut_start_time)).getText().toString());
        assertEquals("00:00:07", ((TextView) cut.findViewById(R.id.cut_end_time)).getText().toString());

        click(cut.findViewById(R.id.cut_save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The proposed name is "Cut_" plus the source name without ".mp4".
        assertEquals("Cut_clip", ((EditText) dialog.findViewById(R.id.dialog_edittext)).getText().toString());
        click(dialog.findViewById(R.id.dialog_confirm));
        // The progress view shows as soon as the cut starts; the activity finishes once the file
        // is written.
        assertEquals(View.VISIBLE, cut.findViewById(R.id.cut_progress).getVisibility());
        waitFor(cut::isFinishing);
        File saved = new File(StorageUtils.getCameraPath("Cut_clip.mp4"));
        assertArrayEquals(frames, Files.readAllBytes(saved.toPath()));
        assertFalse(VideoCutter.isRunning());

        // Result code 4 is handed to the viewer as the system would hand it; the viewer then gets
        // the new file into the gallery database.
        assertEquals(4, shadowOf(cut).getResultCode());
        shadowOf(viewer).receiveResult(cut.getIntent(), shadowOf(cut).getResultCode(), null);
        waitFor(() -> ImageDbManager.getInstance().getImageByPath(saved.getPath()) != null);
    }

    @Test
    public void keepsTheRangeAtLeastASecondLongAndProposesAFreeName() throws Exception {
        // A one-byte file already holding Cut_clip.mp4 makes the plain name taken.
        File taken = new File(StorageUtils.getCameraPath("Cut_clip.mp4"));
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[1]);
        VideoCutActivity cut = openCutter();
        SeekBar start = cut.findViewById(R.id.cut_start_seekbar);
        SeekBar end = cut.findViewById(R.id.cut_end_seekbar);
        drag(end, 4000);
        drag(start, 3500);
        // With the end at 4000, a start of 3500 is pulled back to 3000, keeping the range at least
        // 1000 ms.
        assertEquals(3000, start.getProgress());
        drag(end, 2500);
        // An end of 2500 would fall before the start, so the end stays at 4000, start plus 1000
        // ms.
        assertEquals(4000, end.getProgress());

        click(cut.findViewById(R.id.cut_save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_edittext);
        // The free name adds "_1" when the plain one exists.
        assertEquals("Cut_clip_1", name.getText().toString());
        // Typing the taken name back and confirming leaves the dialog open and starts no cut.
        name.setText("Cut_clip");
        click(dialog.findViewById(R.id.dialog_confirm));
        assertTrue(dialog.isShowing());
        assertFalse(VideoCutter.isRunning());
    }

    @Test
    public void leavingDuringACutCancelsItWithoutLeavingATempFileOrBlockingTheNextCut() throws Exception {
        // The controller is kept, not only the activity, so the test can pause, stop and destroy
        // the cutter mid-cut.
        ActivityController<VideoCutActivity> leaving = cutter();
        click(leaving.get().findViewById(R.id.cut_save));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Leaving right after confirming must end the cut; once VideoCutter reports it stopped,
        // the Trim cache folder must be missing or empty.
        leaving.pause().stop().destroy();
        waitFor(() -> !VideoCutter.isRunning());
        File trim = new File(StorageUtils.getCachePath("Trim"));
        assertTrue(!trim.exists() || trim.list().length == 0);

        // A second cut right after must run to its end, so the cancelled one left nothing behind
        // that blocks it.
        VideoCutActivity again = openCutter();
        click(again.findViewById(R.id.cut_save));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        waitFor(again::isFinishing);
        assertEquals(4, shadowOf(again).getResultCode());
    }

    private VideoCutActivity openCutter() throws Exception {
        return cutter().get();
    }

    /** Taps the viewer's cut button and waits until the cutter knows the video's length. */
    private ActivityController<VideoCutActivity> cutter() throws Exception {
        // The click helper resets the app's double-click guard, so repeated taps in one test are
        // not swallowed.
        click(viewer.findViewById(R.id.preview_cut));
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        ActivityController<VideoCutActivity> cut = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        SeekBar start = cut.get().findViewById(R.id.cut_start_seekbar);
        // The start bar is enabled once the cutter knows the duration; reading the bars earlier
        // would find no range.
        waitFor(start::isEnabled);
        return cut;
    }

    /** Moves the seek bar's thumb to the value, as a drag reports it. */
    private static void drag(SeekBar bar, int value) {
        // setProgress alone reports fromUser false, so the listener is called by hand with
        // fromUser true, between start and stop of tracking, as in a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
    }
}
