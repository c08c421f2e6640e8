/*
 * A lazily created singleton over one private SharedPreferences file. It holds the granted tree
 * URI, which the grant fragment writes and FileUtils reads, and a guide attempt count.
 */
package com.app.files.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppHolder;

/**
 * 第二存储卷的授权状态：已授权的文档树Uri和授权引导次数
 */
public class GuideState {
    private static final String PREFS_NAME = "file_guide";
    private static final String KEY_GRANTED_URI = "granted_uri";
    private static final String KEY_ATTEMPT_COUNT = "attempt_count";
    // From this many guides on, only the final guide is shown.
    private static final int FINAL_STEP = 5;
    private static GuideState instance;
    private final SharedPreferences preferences;

    private GuideState() {
        preferences = AppHolder.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GuideState getInstance() {
        if (instance == null) {
            instance = new GuideState();
        }
        return instance;
    }

    public String getGrantedUri() {
        return preferences.getString(KEY_GRANTED_URI, null);
    }

    public void setGrantedUri(String uri) {
        // apply writes to disk in the background, but the new value can be read from memory at
        // once.
        preferences.edit().putString(KEY_GRANTED_URI, uri).apply();
    }

    public int getAttemptCount() {
        return preferences.getInt(KEY_ATTEMPT_COUNT, 0);
    }

    public void setAttemptCount(int count) {
        preferences.edit().putInt(KEY_ATTEMPT_COUNT, count).apply();
    }

    public boolean isFinalStep() {
        // With FINAL_STEP at 5, a count of 4 gives false and 5 or more gives true.
        return getAttemptCount() >= FINAL_STEP;
    }
}
