// Stand-in for the maker's utility library (com.lb.library): logging behind a debug switch.
package com.lb.library;

import android.util.Log;

public class Logger {
    /**
     * Debug output on or off; errors passed to e() are always logged.
     */
    public static boolean DEBUG = false;

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
