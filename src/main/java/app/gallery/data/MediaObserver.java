package app.gallery.data;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaObserver extends ContentObserver {
    /**
     * Runs on the main looper. lastChangeTime records when the last scan was queued, not when it
     * finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            MediaScanner.getInstance().scheduleScan();
            lastChangeTime = System.currentTimeMillis();
        }
    };
    private volatile long lastChangeTime;

    public MediaObserver() {
        super(null);
    }

    public void onChange(boolean selfChange) {
        if (!selfChange) {
            // Debounce bursts of changes: rescan at least 3s later, and no sooner than 6s after the last scan
            handler.removeMessages(1);
            // Example: a change 2s after the last scan waits max(3000, 4000) = 4000ms. A change
            // 10s after waits 3000ms.
            handler.sendEmptyMessageDelayed(1, Math.max(3000L, 6000L - (System.currentTimeMillis() - lastChangeTime)));
        }
    }
}
