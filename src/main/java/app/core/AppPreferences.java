/*
 * Reads and writes app settings in the private SharedPreferences file "app_sp", reached through
 * the Application that AppHolder supplies, with one getter and one setter per key. The singleton
 * holds no settings itself. Every method reopens the same file, so values outlive the instance and
 * process restarts. Getters fall back to hard-coded defaults when a key was never written. Every
 * setter except setPrivateSortType uses apply(), which updates memory at once and writes to disk
 * in the background. A key must always be written and read with the same type, because
 * SharedPreferences throws ClassCastException when a getter of another type meets it.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lb.library.AppHolder;

public class AppPreferences {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance and never a half-built one.
     */
    private volatile static AppPreferences instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AppPreferences() {

    }

    public static AppPreferences getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * 滑动时间
     */
    public void setSlideTime(int time) {

        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // The slide time is stored as a string, not an int, so getSlideTime has to parse it back;
        // for example, setSlideTime(5) stores "5".
        editor.putString("slide_time", String.valueOf(time));
        editor.apply();
    }

    /**
     * 滑动时间
     */
    public int getSlideTime() {
        Application app = AppHolder.getInstance().getApplication();
        SharedPreferences settings = app.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Falls back to "3" when unset. parseInt throws NumberFormatException if the stored text
        // is not a number, and getString throws ClassCastException if an int was ever stored under
        // this key.
        String value = settings.getString("slide_time", "3");
        return Integer.parseInt(value);
    }

    /**
     * 自动滑动时间
     */
    public void setAutoSlideTime(int time) {

        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Stored as a string like slide_time, so the getter must parse it.
        editor.putString("auto_slide_time", String.valueOf(time));
        editor.apply();
    }

    /**
     * 自动滑动时间
     */
    public int getAutoSlideTime() {
        Application app = AppHolder.getInstance().getApplication();
        SharedPreferences settings = app.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The default "8" is a literal of its own and is not read from
        // DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS, so changing one does not change the other.
        String value = settings.getString("auto_slide_time", "8");
        return Integer.parseInt(value);
    }

    /**
     * 是否显示英文
     */
    public boolean isUseEnglish() {
        Application app = AppHolder.getInstance().getApplication();
        SharedPreferences settings = app.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // False until setUseEnglish(true) has been saved.
        return settings.getBoolean("key_is_use_english", false);
    }

    /**
     * 是否显示英文
     */
    public void setUseEnglish(boolean flag) {
        Application app = AppHolder.getInstance().getApplication();
        Editor editor = app.getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("key_is_use_english", flag).apply();
    }

    /**
     * 保存回收站保存的时间 单位天
     */
    public void setTrashTime(int time) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Unlike the slide times, this is stored as a real int and read back with getInt.
        editor.putInt("trash_time", time);
        editor.apply();
    }

    /**
     * 获取回收站保存的时间 单位天
     */
    public int getTrashTime() {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // The 30-day fallback is a separate literal from DefaultValues.DEFAULT_TRASH_DAYS.
        return settings.getInt("trash_time", 30);
    }

    /**
     * 是否自动滑动
     */
    public boolean isAutoSlide() {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // False when never set, so auto sliding starts off.
        return settings.getBoolean("is_auto_slide", false);
    }

    /**
     * 是否自动滑动
     */
    public void setAutoSlide(boolean isAutoSlide) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("is_auto_slide", isAutoSlide);
        editor.apply();
    }

    /**
     * 是否隐藏私密图片
     */
    public boolean isHidePic() {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // False when never set.
        return settings.getBoolean("is_hide_pic", false);
    }

    /**
     * 是否隐藏私密图片
     */
    public void setHidePic(boolean isHidePic) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("is_hide_pic", isHidePic);
        editor.apply();
    }

    /**
     * 视频是否按间排序
     */
    public boolean isVideoTimeline() {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Defaults to true, so the video timeline stays on until false is saved.
        return settings.getBoolean("is_video_timeline", true);
    }

    /**
     * 视频是否按间排序
     */
    public void setVideoTimeline(boolean isVideoTimeline) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("is_video_timeline", isVideoTimeline);
        editor.apply();
    }

    /**
     * 图片是否按间排序
     */
    public boolean isPhotoTimeline() {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        // Defaults to true, the same as the video timeline.
        return settings.getBoolean("is_photo_timeline", true);
    }

    /**
     * 图片是否按间排序
     */
    public void setPhotoTimeline(boolean isPhotoTimeline) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("is_photo_timeline", isPhotoTimeline);
        editor.apply();
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        // Returns null, not an empty string, when no password has been saved.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("password", null);
    }

    /**
     * 设置密码
     */
    public void setPassword(String password) {
        // SharedPreferences treats a null value in putString as removing the key, so
        // setPassword(null) makes getPassword return null again. The same holds for the answer,
        // question and number password setters.
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putString("password", password).apply();
    }

    /**
     * 获取密码答案
     */
    public String getAnswer() {
        // Null when no answer has been saved.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("answer", null);
    }

    /**
     * 设置密码答案
     */
    public void setAnswer(String answer) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putString("answer", answer).apply();
    }

    /**
     * 密码问题
     */
    public String getQuestion() {
        // Null when no question has been saved.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("question", null);
    }

    /**
     * 密码问题
     */
    public void setQuestion(String question) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putString("question", question).apply();
    }

    /**
     * 获取安全数字密码
     */
    public String getSafeNumberPassword() {
        // Null when no number password has been saved.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("key_safe_number_password", null);
    }

    /**
     * 设置安全数字密码
     */
    public void setSafeNumberPassword(String safeNumberPassword) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putString("key_safe_number_password", safeNumberPassword).apply();
    }

    /**
     * 是否立即锁定
     */
    public boolean isLockImmediately() {
        // False when never set.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getBoolean("key_lock_immediately", false);
    }

    /**
     * 设置是否立即锁定
     */
    public void setLockImmediately(boolean lockImmediately) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("key_lock_immediately", lockImmediately).apply();
    }

    /**
     * 默认第一次设置安全问题
     */
    public boolean isFirstSetSecurity() {
        // True until setFirstSetSecurity(false) is written, so a fresh install counts as the first
        // time.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getBoolean("key_first_set_security", true);
    }

    /**
     * 设置是否第一次设置安全问题
     */
    public void setFirstSetSecurity(boolean firstSetSecurity) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("key_first_set_security", firstSetSecurity).apply();
    }

    /**
     * 获取照片列数
     */
    public int getImageColumn() {
        // Four columns when unset. The setter does no range check, so any int it is given,
        // including zero or a negative value, is returned as is.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("key_image_column", 4);
    }

    /**
     * 保存照片列数
     */
    public void setImageColumn(int column) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putInt("key_image_column", column).apply();
    }

    /**
     * 获取相册列数
     */
    public int getAlbumColumn() {
        // Three columns when unset, with no range check either.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("key_album_column", 3);
    }

    /**
     * 保存相册列数
     */
    public void setAlbumColumn(int column) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putInt("key_album_column", column).apply();
    }

    /**
     * 私密相册排序
     */
    public int getPrivateSortType() {
        // The fallback is read from DefaultValues.TYPE_SECOND each time. That field is a non-final
        // static, so the default is whatever it holds at call time, 2 unless it has been
        // reassigned.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("private_sort_type", DefaultValues.TYPE_SECOND);
    }

    /**
     * 设置私密相册排序
     */
    public void setPrivateSortType(int type) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor edit = settings.edit();
        edit.putInt("private_sort_type", type);
        // commit() writes synchronously on the calling thread and returns whether it succeeded.
        // The result is dropped here, and the calling thread blocks until the write finishes.
        edit.commit();
    }

    /**
     * 是否是按间查看相册
     */
    public boolean getAlbumImageTimeline() {
        // False when never set.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE)
                .getBoolean("key_is_album_image_timeline", false);
    }

    /**
     * 是否是按间查看相册
     */
    public void setAlbumImageTimeline(boolean isTimeline) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("key_is_album_image_timeline", isTimeline);
        editor.apply();
    }

    /**
     * 标题栏搜索历史
     */
    public String getSearchHistory() {
        // Returns an empty value rather than null when no history has been saved, so callers need
        // no null check.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getString("key_search_history", "");
    }

    /**
     * 标题栏搜索历史
     */
    public void setSearchHistory(String newHistory) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putString("key_search_history", newHistory).apply();
    }

    /**
     * 相册排序方式
     */
    public void setAlbumSortType(int sortType) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE)
                .edit()
                .putInt("album_sort_type", sortType)
                .apply();
    }

    /**
     * 相册排序方式
     */
    public int getAlbumSortType() {
        // Sort type 0 when unset.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("album_sort_type",
                0);
    }

    /**
     * 获取相册是否倒序
     */
    public boolean isAlbumSortDesc() {
        // False, meaning not descending, when unset.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getBoolean("is_album_sort_desc", false);
    }

    /**
     * 保存相册是否倒序
     *
     */
    public void setAlbumSortDesc(boolean isDesc) {
        SharedPreferences settings = AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("is_album_sort_desc", isDesc);
        editor.apply();
    }

    /**
     * 获取锁屏方式
     */
    public int getLockStyle() {
        // The key keeps its spelling "key_lock_sytle" in both methods. Changing it in either one
        // would stop saved values from being found. The fallback is 1.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("key_lock_sytle", 1);
    }

    /**
     * 存储锁屏方式
     */
    public void setLockStyle(int lockStyle) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putInt("key_lock_sytle", lockStyle).apply();
    }

    /**
     * 用户关闭弹窗时的状态
     */
    public int getCloseTip() {
        // Zero when the state has never been saved.
        return AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).getInt("key_close_tip", 0);
    }

    /**
     * 保存用户关闭弹窗的状态
     */
    public void setCloseTip(int closeTip) {
        AppHolder.getInstance().getApplication().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit()
                .putInt("key_close_tip", closeTip).apply();
    }

}
