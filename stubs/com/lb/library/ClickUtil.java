// Stand-in for the maker's utility library (com.lb.library): drops repeated clicks.
package com.lb.library;

import android.os.SystemClock;

public class ClickUtil {
    private static final long INTERVAL = 500;
    private static long lastClickTime;

    /**
     * False for a click within 500 ms of the last accepted one.
     */
    public static boolean isValidClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
