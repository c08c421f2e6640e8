/*
 * Runs one 30-second countdown with one-second ticks and fans it out to registered listeners. Each
 * tick lowers a shared counter and passes it to onTick2, and the finish calls onFinish2 and resets
 * the counter to 30. createTimer must be called before start, or start does nothing. cancel stops
 * the current timer, and start resets the counter before running it again.
 */
package app.core;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 倒计时管理类，每秒通知监听者剩余秒数，结束时通知监听者
 *
 */
public class CountdownManager {
    public interface Listener {
        void onFinish2();
        void onTick2(long remainingSeconds);
    }
    private static CountdownManager instance;

    private List<Listener> listeners;

    private Ticker timer;

    /**
     * Counted down by onTick itself rather than derived from millisUntilFinished. start and
     * onFinish reset it to 30.
     */
    private long remainingSeconds = 30;

    public static CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    public void addListener(Listener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(l);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void createTimer() {
        // 30,000 ms in total with a tick every 1,000 ms. Each call replaces the previous Ticker
        // without cancelling it.
        timer = new Ticker(30 * 1000, 1 * 1000);
    }

    public void removeListener(Listener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    public void start() {
        if (timer != null) {
            // The reset lets a countdown cancelled part way begin again from 30 instead of from
            // where it stopped.
            remainingSeconds = 30;
            timer.start();
        }
    }

    class Ticker extends CountDownTimer {

        public Ticker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (listeners != null) {
                for (Listener listener : listeners) {
                    listener.onFinish2();
                }
                // 重置为默认延迟时间（s）
                remainingSeconds = 30;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listeners != null) {
                // Only lowered while the listener list exists. For example, three ticks send 29,
                // 28 and 27.
                remainingSeconds = remainingSeconds - 1;
                for (Listener listener : listeners) {
                    listener.onTick2(remainingSeconds);
                }
            }
        }

    }

}
