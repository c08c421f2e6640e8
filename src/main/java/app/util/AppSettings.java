/*
 * Wraps the app's default SharedPreferences in a process-wide singleton with typed getters and
 * setters for stored keys. init must run before any preference-backed accessor, because
 * preferences stays null until then. The save path is the one setting kept only in memory. Two
 * size limits are fixed constants and are never stored.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class AppSettings {

    /**
     * The instance is created eagerly at class load, but it has no preferences until init is
     * called.
     */
    private static final AppSettings INSTANCE = new AppSettings();
    private SharedPreferences preferences;
    /**
     * The save path lives only in this field, so it resets to the default when the process
     * restarts.
     */
    private String savePath;

    private AppSettings() {

    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public String getDataJson() {
        // A missing key yields the string "0", not null. Callers must treat "0" as "no data".
        return preferences.getString("data_json", "0");
    }

    public String getDataVersionCode() {
        return preferences.getString("data_version_code", "0");
    }

    /**
     * The maximum size is fixed at 960 by 1080 and is not read from preferences.
     */
    public int getMaxWidth() {
        return 960;
    }

    public int getMaxHeight() {
        return 1080;
    }

    public String getLastOpenAlbum() {
        // A missing key yields an empty string.
        return preferences.getString("last_open_album", "");
    }

    public int getLastOpenPager() {
        return preferences.getInt("last_open_pager", 0);
    }

    public long getLastRequestTime() {
        return preferences.getLong("last_request_time", 0);
    }

    public String getRecentlyStickerJson() {
        return preferences.getString("recently_sticker_json", "0");
    }

    public String getSavePath() {
        if (TextUtils.isEmpty(savePath)) {
            // Falls back to the Pictures folder under external storage when no path has been set,
            // or when it was set to null or an empty string.
            return MediaQuery.EXTERNAL_STORAGE_PATH.concat("/Pictures");
        } else {
            return savePath;
        }
    }

    public String getVersionPath() {
        return preferences.getString("version_path", "");
    }

    public void init(Context context) {
        // Must run before any getter or setter that touches preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setDataJson(String value) {
        // apply() writes asynchronously, but the in-memory preferences reflect the new value at
        // once.
        preferences.edit().putString("data_json", value).apply();
    }

    public void setDataVersionCode(String value) {
        preferences.edit().putString("data_version_code", value).apply();
    }

    public void setLastOpenAlbum(String value) {
        preferences.edit().putString("last_open_album", value).apply();
    }

    public void setLastOpenPager(int value) {
        preferences.edit().putInt("last_open_pager", value).apply();
    }

    public void setLastRequestTime() {
        // Takes no argument and always stores the current wall-clock time in milliseconds.
        preferences.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    public void setRecentlyStickerJson(String value) {
        preferences.edit().putString("recently_sticker_json", value).apply();
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setVersionPath(String value) {
        preferences.edit().putString("version_path", value).apply();
    }
}
