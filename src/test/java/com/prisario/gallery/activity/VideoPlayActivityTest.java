/*
 * Tests the video player started from the viewer's play icon, with playback faked by
 * ShadowMediaPlayer. One test registers a 10-second clip and follows the controller bars and the
 * seek bar until the end of the clip, when the player finishes. The other registers an IOException
 * for the file and expects a failure toast and the player to finish.
 */
package com.prisario.gallery.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.currentImage;
import static com.prisario.gallery.activity.ViewerTestSupport.next;
import static com.prisario.gallery.activity.ViewerTestSupport.openViewerAt;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayActivityTest {
    @Test
    public void playsTheViewersVideoToTheEndWhileTheControllerShowsAndHidesTheBars() throws Exception {
        File dir = scannedFolder("red.jpg", "clip.mp4");
        // MediaInfo(10000, 100) gives the clip a duration of 10000 ms and a preparation delay of
        // 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "clip.mp4").getPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        PhotoPreviewActivity viewer = openViewerAt(1);
        // The play icon sits in the same parent as the current image view and shows for the video
        // at index 1.
        View playIcon = ((View) currentImage(viewer).getParent()).findViewById(R.id.preview_video_icon);
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        click(playIcon);
        VideoPlayActivity player = next(viewer, VideoPlayActivity.class);
        // The title is the file name without its extension.
        assertEquals("clip", ((TextView) player.findViewById(R.id.title_play)).getText().toString());
        View title = player.findViewById(R.id.title_layout);
        View controller = player.findViewById(R.id.controller_layout);
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);

        // At 200 ms both bars show and the seek bar's maximum equals the 10000 ms duration; 3 s
        // later both bars are hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(10000, seekBar.getMax());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, controller.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());

        // A tap on the surface shows the bars again. Progress of at least 3500 ms shows that
        // playback went on while the bars were hidden; the message reports the actual progress if
        // the check fails.
        click(player.findViewById(R.id.surface_layout));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue("playing on: " + seekBar.getProgress(), seekBar.getProgress() >= 3500);
        // 7 s more takes playback past the 10000 ms end, and the player finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertTrue(player.isFinishing());
    }

    @Test
    public void closesWithAMessageWhenTheVideoCannotBePlayed() throws Exception {
        File dir = scannedFolder("broken.mp4");
        // addException makes setting this path as the data source throw the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(dir, "broken.mp4").getPath()), new IOException("bad"));
        PhotoPreviewActivity viewer = openViewerAt(0);
        click(((View) currentImage(viewer).getParent()).findViewById(R.id.preview_video_icon));
        VideoPlayActivity player = next(viewer, VideoPlayActivity.class);
        assertEquals(player.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
