/*
 * Plays a video in a loop limited to a window from rangeStart to rangeEnd in milliseconds, and
 * reports duration, progress and play state to one PlayerListener. Prepare, play, pause, seek,
 * display and release are each wrapped as a prioritised task on a PriorityExecutor. Listener
 * callbacks and progress polling are moved onto the main thread. The prepared flag gates most
 * MediaPlayer calls, so seeking and playing have no effect until setDataSource has finished. An
 * error in a queued call or a getter releases the player and reports not playing.
 */
package com.prisario.gallery.module.video.videoeditor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.Logger;
import com.lb.library.MainHandler;

import java.io.IOException;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private int rangeStart;
    private int rangeEnd;
    /**
     * Set only after a successful prepare in setDataSource, and cleared by releasePlayer and
     * release. Queued tasks and the getters check it, so they skip the player when it is
     * unprepared or released.
     */
    private boolean prepared;

    /**
     * Polls every 500 ms while playing. Once the position reaches rangeEnd, it reports rangeEnd
     * and seeks back to rangeStart paused, which stops the polling. Example: with a range of
     * 2000–5000 and a position of 5100, it reports 5000 and seeks to 2000. Otherwise it schedules
     * the next poll. Polling starts from notifyPlayingChanged(true).
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                int position = getPosition();
                if (position >= rangeEnd) {
                    position = rangeEnd;
                    seekAndPlay(rangeStart, false);
                } else {
                    sendEmptyMessageDelayed(0, 500);
                }
                notifyProgress(position);
            }
        }
    };

    private PriorityExecutor taskQueue = new PriorityExecutor();

    public VideoRangePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Clears prepared first so later tasks and getters stop using the player. After this,
     * mediaPlayer stays null.
     */
    private void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        notifyPlayingChanged(false);
    }

    private void notifyDurationChanged(final ImageEntity entity) {
        // Off the main thread, this method reposts itself through MainHandler, so the listener
        // call and the rangeEnd write always happen on the main thread; the other notify methods
        // follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onDurationChanged(entity);
            }
            // The listener runs before this line, so it still sees the old rangeEnd. Afterwards
            // the range ends at the full duration.
            rangeEnd = (int) entity.getTimestamp();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyDurationChanged(entity);
                }
            });
        }
    }

    private void notifyProgress(final int position) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onProgress(position);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(position);
                }
            });
        }
    }

    private void notifyPlayingChanged(final boolean playing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Any pending poll is removed first so only one poll chain exists. A true value
            // restarts polling at once.
            progressHandler.removeMessages(0);
            if (playing) {
                progressHandler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.onPlayingChanged(playing);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyPlayingChanged(playing);
                }
            });
        }
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        // seekTo also pauses playback. The progress is reported at once so the UI moves to the new
        // start without waiting for a poll.
        seekTo(rangeStart);
        notifyProgress(rangeStart);
    }

    public int getPosition() {
        try {
            if (isPrepared()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.e("VideoRangePlayer", e);
            releasePlayer();
        }
        return 0;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.e("VideoRangePlayer", e);
            releasePlayer();
        }
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the file rewinds to rangeStart paused, the same as reaching
        // rangeEnd.
        seekAndPlay(rangeStart, false);
    }

    public void pause() {
        // isPlaying is checked when the task runs, not when it is queued. So a pause queued before
        // playback has started does nothing.
        taskQueue.execute(new PriorityExecutor.PriorityTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPlaying()) {
                        mediaPlayer.pause();
                        notifyPlayingChanged(false);
                    }
                } catch (Exception e) {
                    Logger.e("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void play() {
        taskQueue.execute(new PriorityExecutor.PriorityTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.start();
                        notifyPlayingChanged(true);
                    }
                } catch (Exception e) {
                    Logger.e("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    /**
     * The choice is made from the state at call time; the play or pause itself runs later from the
     * queue.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void release() {
        // prepared is cleared at once, before the queued task runs, so any seek or play tasks
        // still waiting will skip the player.
        prepared = false;
        taskQueue.execute(new PriorityExecutor.PriorityTask(1, new Runnable() {
            @Override
            public void run() {
                try {
                    pause();
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.e("VideoRangePlayer", e);
                }
            }
        }));
    }

    public void seekTo(final int position) {
        // Queues a pause (priority 2) and then the seek (priority 3), so the player is left
        // paused.
        pause();
        taskQueue.execute(new PriorityExecutor.PriorityTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.seekTo(position);
                    }
                } catch (Exception e) {
                    Logger.e("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void seekAndPlay(final int position, final boolean play) {
        // Pause, seek and the optional restart run in one task, so no other queued task can run
        // between them. Passing play=false reports not playing, which also stops the progress
        // polling.
        taskQueue.execute(new PriorityExecutor.PriorityTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.seekTo(position);
                        if (play) {
                            mediaPlayer.start();
                        }
                        notifyPlayingChanged(play);
                    }
                } catch (Exception e) {
                    Logger.e("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(final ImageEntity entity) {
        taskQueue.execute(new PriorityExecutor.PriorityTask(1, new Runnable() {
            @Override
            public void run() {
                // Prepares synchronously inside the task. It copies duration, width and height
                // into the entity before setting prepared. notifyDurationChanged then sets
                // rangeEnd to the duration.
                try {
                    mediaPlayer.setDataSource(entity.getFilePath());
                    mediaPlayer.prepare();
                    entity.setTimestamp(mediaPlayer.getDuration());
                    entity.setWidth(mediaPlayer.getVideoWidth());
                    entity.setHeight(mediaPlayer.getVideoHeight());
                    prepared = true;
                    notifyDurationChanged(entity);
                } catch (IOException e) {
                    Logger.e("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void setDisplay(final SurfaceHolder holder) {
        taskQueue.execute(new PriorityExecutor.PriorityTask(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    releasePlayer();
                }
            }
        }));
    }

    public interface PlayerListener {

        /**
         * 轨道总时长
         */
        void onDurationChanged(ImageEntity entity);

        /**
         * 轨道当前进度
         */
        void onProgress(int ms);

        /**
         * 播放/暂停
         */
        void onPlayingChanged(boolean isPlaying);
    }
}
