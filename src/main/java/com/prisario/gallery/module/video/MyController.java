/*
 * The controls live in root's controller_layout and query VideoPlayer for state, and the play
 * button and seek bar call back into it. All timing goes through one main-looper Handler.
 * progressRunnable refreshes the bar and times every 500 ms while shown, and hideRunnable hides
 * the controls after 3 s of playing. show and hide start and cancel these, and release clears the
 * handler when the player is released.
 */
package com.prisario.gallery.module.video;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.gallery.module.video.videoeditor.TimeFormatter;

import photo.view.hd.gallery.R;

/**
 * Bottom controls of the VideoPlayer: play/pause, a seek bar and the times. While playing they hide
 * 3 seconds after being shown; the listener hears each show and hide.
 */
public class MyController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Both runnables run on the main thread, so they may touch the views; release removes
     * everything queued here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoPlayer player;
    private final View layout;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentView;
    private final TextView durationView;
    private VideoControllerListener listener;
    private boolean showing;
    /**
     * True while the user drags the thumb, so the progress loop leaves the thumb where the finger
     * put it.
     */
    private boolean tracking;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * It reposts itself only while showing, so a hide ends the loop after at most one more tick.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                handler.postDelayed(this, 500);
            }
        }
    };

    MyController(View root, VideoPlayer player) {
        this.player = player;
        layout = root.findViewById(R.id.controller_layout);
        playButton = root.findViewById(R.id.video_play);
        seekBar = root.findViewById(R.id.video_seekbar);
        currentView = root.findViewById(R.id.video_current_time);
        durationView = root.findViewById(R.id.video_duration);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The controls start hidden and first appear when VideoPlayer calls show after
        // preparation.
        layout.setVisibility(View.INVISIBLE);
    }

    public void setListener(VideoControllerListener listener) {
        this.listener = listener;
    }

    public void show() {
        showing = true;
        layout.setVisibility(View.VISIBLE);
        updatePlayState();
        // Removing before posting keeps repeated show calls from running two refresh loops.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        scheduleHide();
        if (listener != null) {
            listener.show();
        }
    }

    public void hide() {
        showing = false;
        // Both timers are cancelled so a hidden controller does no further work until shown again.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        layout.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.hide();
        }
    }

    void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    void updatePlayState() {
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Each play-state change restarts the hide timer: playing hides after 3 s, while pausing
        // cancels the timer.
        scheduleHide();
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        // Paused controls stay up, so the play button can be reached.
        if (showing && player.isPlaying()) {
            handler.postDelayed(hideRunnable, 3000);
        }
    }

    private void updateProgress() {
        int duration = player.getDuration();
        // The max is reset on every tick because the duration reads 0 until the player is
        // prepared.
        seekBar.setMax(duration);
        if (!tracking) {
            seekBar.setProgress(player.getCurrentPosition());
        }
        // The time is taken from the bar, so during a drag it shows the dragged position.
        currentView.setText(TimeFormatter.formatTime(seekBar.getProgress()));
        durationView.setText(TimeFormatter.formatTime(duration));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_play) {
            player.togglePlayback();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only drags update the time text here; programmatic progress is handled by
            // updateProgress.
            currentView.setText(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        // Dragging holds the controls up; onStopTrackingTouch schedules the hide again.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // The player seeks once, when the finger lifts, rather than on every move.
        player.seekTo(seekBar.getProgress());
        scheduleHide();
    }

    public interface VideoControllerListener {
        void show();

        void hide();
    }
}
