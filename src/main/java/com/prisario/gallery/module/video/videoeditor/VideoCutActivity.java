/*
 * Wires a VideoRangePlayer, a VideoBitmapLoader and a VideoCutter to the views. The player reports
 * the duration through onDurationChanged, which sets up and enables the two bars; the loader fills
 * the frame strip; and the cutter writes the chosen range. Both bars hold milliseconds, and their
 * progress is both the player's playback range and the range that gets cut. Lifecycle and surface
 * callbacks pause the player and attach or detach its display. onDestroy cancels a running cut and
 * releases the player and the loader.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.VideoPlayer;
import com.lb.library.ToastUtil;

import java.io.File;

import app.core.StorageUtils;
import app.gallery.data.MediaScanner;
import photo.view.hd.gallery.R;

/**
 * Cuts a video: the user previews it, picks the start and end on two seek bars over a strip of
 * frames, names the new file and saves it. The clip goes to DCIM/Camera, is handed to the media
 * scanner and the screen returns result 4.
 */
public class VideoCutActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener, VideoRangePlayer.PlayerListener, VideoBitmapLoader.OnFrameLoadedListener,
        CutVideoDialog.OnPathChosenListener {
    /**
     * Intent extra key under which start passes the parcelable ImageEntity to interceptCreate.
     */
    private static final String EXTRA_ENTITY = "cut_entity";
    /**
     * The shortest clip that can be cut, in milliseconds.
     */
    private static final int MIN_DURATION = 1000;
    private ImageEntity entity;
    private VideoRangePlayer player;
    private VideoBitmapLoader bitmapLoader;
    /**
     * Set only while a cut runs: onFinished clears it, and onDestroy cancels it if it is still
     * set.
     */
    private VideoCutter cutter;
    private View surfaceLayout;
    private SurfaceView surfaceView;
    private ImageView playView;
    private ImageView framesView;
    private TextView positionText;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private ProgressBar progressBar;
    private View saveView;

    /**
     * Opens the cut screen for a result, so the caller learns of a saved clip under requestCode.
     */
    public static void start(BaseActivity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // When the extra is missing there is nothing to cut, so the screen finishes at once and
        // returning true reports that creation was intercepted.
        entity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        if (entity == null) {
            finish();
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.video_cut));
        surfaceLayout = findViewById(R.id.cut_surface_layout);
        surfaceView = findViewById(R.id.cut_surface_view);
        playView = findViewById(R.id.cut_play);
        framesView = findViewById(R.id.cut_frames);
        positionText = findViewById(R.id.cut_position);
        startBar = findViewById(R.id.cut_start_seekbar);
        endBar = findViewById(R.id.cut_end_seekbar);
        startText = findViewById(R.id.cut_start_time);
        endText = findViewById(R.id.cut_end_time);
        progressBar = findViewById(R.id.cut_progress);
        saveView = findViewById(R.id.cut_save);
        playView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // Nothing can be picked until the player knows the duration.
        startBar.setEnabled(false);
        endBar.setEnabled(false);
        saveView.setEnabled(false);
        surfaceView.getHolder().addCallback(this);

        // Player events come back through this activity's PlayerListener methods:
        // onDurationChanged sets up the bars, onProgress the position text and onPlayingChanged
        // the play icon.
        player = new VideoRangePlayer();
        player.setListener(this);
        player.setDataSource(entity);
        bitmapLoader = new VideoBitmapLoader();
        bitmapLoader.setListener(this);
        // The frame strip arrives later through onFrameLoaded.
        bitmapLoader.requestFrame(framesView, entity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cut_play) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                // Playing starts again from the range start when the position lies outside it.
                int position = player.getPosition();
                int start = startBar.getProgress();
                // Example: with a range of 2000–6000 ms, a player paused at 7000 plays from 2000,
                // and one paused at 3500 resumes there. The end itself counts as outside the
                // range.
                player.seekAndPlay(position >= start && position < endBar.getProgress() ? position : start, true);
            }
        } else if (id == R.id.cut_save && !VideoCutter.isRunning()) {
            // Playback pauses before the file-name dialog opens; the cut continues in onPathChosen
            // once a name is picked.
            player.pause();
            new CutVideoDialog(this, entity, this).show();
        }
    }

    @Override
    public void onPathChosen(String name) {
        // Save stays disabled for the whole cut. onFinished enables it again whether or not the
        // cut succeeded.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        saveView.setEnabled(false);
        cutter = new VideoCutter();
        // The cut range is read from the bars at this moment, in milliseconds.
        cutter.start(entity, StorageUtils.getCameraPath(name), startBar.getProgress(), endBar.getProgress(), new CutProgressListener() {
            @Override
            public void onFinished(String path) {
                // Clearing the field keeps onDestroy from cancelling a cut that has already ended.
                cutter = null;
                progressBar.setVisibility(View.GONE);
                saveView.setEnabled(true);
                // A null path means the cut failed; the screen stays open so the user can try
                // again.
                if (path == null) {
                    ToastUtil.show(VideoCutActivity.this, R.string.save_error);
                    return;
                }
                // The media store learns of the new file first; the gallery's own scan then picks
                // it up from there.
                new app.util.MediaScanner(getApplicationContext(), new File(path), null, new app.util.MediaScanner.ScanCallback() {
                    @Override
                    public void onScanned(String scannedPath, Uri uri) {
                        MediaScanner.getInstance().scheduleScan();
                    }
                });
                ToastUtil.show(VideoCutActivity.this, getString(R.string.video_cut_saved, path));
                setResult(4);
                finish();
            }

            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction and is scaled by 100, e.g. 0.42 becomes 42.
                progressBar.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress calls in this method and in onDurationChanged come back here with
        // fromUser false. The guard stops them from clamping again or moving the player.
        if (!fromUser) {
            return;
        }
        if (seekBar == startBar) {
            // The start must stay at least MIN_DURATION before the end. Example: with the end at
            // 5000, a start dragged to 4600 is clamped to 4000. For a clip shorter than a second
            // the limit is 0.
            int max = Math.max(0, endBar.getProgress() - MIN_DURATION);
            if (progress > max) {
                progress = max;
                startBar.setProgress(progress);
            }
            startText.setText(TimeFormatter.formatTime(progress));
            player.setRangeStart(progress);
        } else {
            // The mirror rule for the end, capped at the duration. Example: with the start at
            // 2000, an end dragged to 2500 is pushed to 3000; with the start at 9500 in a 10000 ms
            // clip, the lowest end is 10000.
            int min = Math.min(endBar.getMax(), startBar.getProgress() + MIN_DURATION);
            if (progress < min) {
                progress = min;
                endBar.setProgress(progress);
            }
            endText.setText(TimeFormatter.formatTime(progress));
            player.setRangeEnd(progress);
            // Shows the frame at the new end.
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDurationChanged(ImageEntity entity) {
        // The entity's timestamp is taken as the duration in milliseconds and narrowed to int.
        // Both bars share it as their max, so their progress values compare directly.
        int duration = (int) entity.getTimestamp();
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(duration);
        startText.setText(TimeFormatter.formatTime(0));
        endText.setText(TimeFormatter.formatTime(duration));
        startBar.setEnabled(true);
        endBar.setEnabled(true);
        saveView.setEnabled(true);
        // Resizes the surface to the video's width and height.
        VideoPlayer.fitSurface(surfaceLayout, surfaceView, entity.getWidth(), entity.getHeight());
        // Seeking to the start shows the first frame.
        player.setRangeStart(0);
    }

    @Override
    public void onProgress(int ms) {
        positionText.setText(TimeFormatter.formatTime(ms));
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playView.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onFrameLoaded(int priority, ImageEntity media, Bitmap bitmap) {
        // A failed load keeps whatever the strip already shows.
        if (bitmap != null) {
            framesView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player has no display until a surface exists.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player pauses and loses its display when the surface goes away; surfaceCreated
        // attaches the new one when it returns.
        player.pause();
        player.setDisplay(null);
    }

    @Override
    protected void onPause() {
        if (player != null) {
            // Playback stops whenever the screen leaves the foreground.
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (cutter != null) {
            // A cut that is still running when the screen closes is cancelled.
            cutter.cancel();
        }
        // player and bitmapLoader are created together in onViewCreated, so one null check covers
        // both.
        if (player != null) {
            player.release();
            bitmapLoader.release();
        }
        super.onDestroy();
    }
}
