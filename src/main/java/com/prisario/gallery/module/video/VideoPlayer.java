/*
 * A subclass supplies onFinish, called on completion or when the video cannot be opened. The
 * constructor starts an asynchronous prepare, and onPrepared sizes the surface, starts playback if
 * still wanted and shows the controls. pause, resume and the position getters check the prepared
 * flag, so calls made before preparation are remembered or return 0. The surface callbacks attach
 * and detach the display independently of preparation.
 */
package com.prisario.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.ToastUtil;

import photo.view.hd.gallery.R;

/**
 * Plays one video with the platform MediaPlayer on the SurfaceView inside root's surface_layout,
 * with a MyController for the controls. A tap on the surface shows or hides the controls. The
 * player is released when it is paused while the activity is finishing.
 */
public abstract class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
    private final Activity activity;
    private final View surfaceLayout;
    private final SurfaceView surfaceView;
    private final MyController controller;
    /**
     * Set to null by release; the surface callbacks check for null because they can still arrive
     * after it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Gates every MediaPlayer call that needs a prepared player; an error or release clears it.
     */
    private boolean prepared;
    /**
     * Remembers pause and resume calls made before preparation finishes; onPrepared starts
     * playback only when it is true.
     */
    private boolean playWhenReady = true;

    public VideoPlayer(View root, Activity activity, Uri uri) {
        this.activity = activity;
        surfaceLayout = root.findViewById(R.id.surface_layout);
        surfaceView = root.findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        controller = new MyController(root, this);
        surfaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggle();
            }
        });
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(activity, uri);
            // Returns at once; onPrepared or onError follows later on the player's callbacks.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The open failure is routed through onError for the toast, and onFinish is called
            // only when onError returns false, as the default does.
            boolean handled = onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            release();
            if (!handled) {
                onFinish();
            }
        }
    }

    /**
     * Called when the video has played to its end, or failed.
     */
    public abstract void onFinish();

    public MyController getController() {
        return controller;
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The screen may turn off again once playback is paused.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pausing while the activity finishes releases the player; otherwise only the button and
        // the hide timer are updated.
        if (activity.isFinishing()) {
            release();
        } else {
            controller.updatePlayState();
        }
    }

    public void resume() {
        playWhenReady = true;
        // Before preparation only playWhenReady is recorded, and onPrepared starts playback later.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        controller.updatePlayState();
    }

    void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    int getDuration() {
        // Before preparation the duration is 0, which gives the controller's seek bar a max of 0.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The surface is sized once the video's dimensions are known.
        fitSurface(surfaceLayout, surfaceView, mp.getVideoWidth(), mp.getVideoHeight());
        if (playWhenReady) {
            resume();
        }
        // Shown after resume, so while playing the controls hide after 3 s.
        controller.show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onFinish();
    }

    /**
     * Shows a toast; returning false makes the MediaPlayer report completion, which ends playing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Further calls are gated off, and the false return lets completion run onFinish.
        prepared = false;
        ToastUtil.show(activity, R.string.open_failed);
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The display is attached whenever a surface exists, whether preparation is done or
            // not.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private void release() {
        // The controller's timers are cancelled first so none of them queries the released player.
        controller.release();
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sizes the surface to the largest rectangle of the video's aspect ratio that fits the layout.
     */
    public static void fitSurface(View layout, View surface, int videoWidth, int videoHeight) {
        int width = layout.getWidth();
        int height = layout.getHeight();
        // A layout that is not measured yet reports 0, and then the surface keeps its current
        // size.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Cross-multiplying compares aspect ratios without floats; a 1080x1920 layout with a
        // 1920x1080 video gives 1,166,400 against 3,686,400, so the height becomes 1080*1080/1920
        // = 607.
        if (width * videoHeight > height * videoWidth) {
            width = height * videoWidth / videoHeight;
        } else {
            height = width * videoHeight / videoWidth;
        }
        surface.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }
}
