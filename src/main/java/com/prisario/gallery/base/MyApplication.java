/*
 * Prepares the app process. onCreate initializes the shared helpers, ads, the language callback,
 * the timer, stored settings and image size limits, then listens for app state changes. On a
 * switch from state 1 to 0 it records the time. On a switch back from 0 to 1 it posts a Stub event
 * once enough time has passed, and schedules a media scan on the first return or after a long
 * absence. initSettings copies stored preferences into DefaultValues, and the FLAG_THREE value it
 * sets picks the Stub threshold.
 */
package com.prisario.gallery.base;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import app.ads.AdManager;
import app.core.AppPreferences;
import app.core.CompatInitializer;
import app.core.CountdownManager;
import app.core.DateFormatter;
import app.core.DefaultValues;
import app.gallery.data.MediaScanner;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Stub;
import app.image.ImageLoader;
import app.photo.language.LanguageManager;

import com.lb.library.AndroidUtil;
import com.lb.library.AppHolder;
import com.lb.library.LibraryConfig;
import com.lb.library.Logger;
import com.lb.library.init.LibraryInitializer;

public class MyApplication extends MultiDexApplication {
    /**
     * Set to true in onCreate, so the first switch to state 1 schedules a scan; it is cleared
     * right after that scan.
     */
    private boolean needRefresh;
    /**
     * Last state the listener saw. It starts at 0, so the first change to 1 is treated as a
     * return.
     */
    private int activityState;
    /**
     * Time of the last 1 to 0 switch in elapsedRealtime milliseconds. It stays 0 until such a
     * switch, so an earlier return measures from device boot.
     */
    private long lastStateChangeTime;

    private void killIfReplacing() {
        // A process whose resources are null is killed at once; onCreate calls this after the
        // early initializers and before LibraryInitializer and the ad setup.
        if (getResources() == null) {
            if (Logger.DEBUG) {
                Log.e("MyApplication", "app is replacing...kill");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initSettings() {
        DefaultValues.DEFAULT_TRASH_DAYS = AppPreferences.getInstance().getTrashTime();
        DefaultValues.TYPE_THIRD = AppPreferences.getInstance().getSlideTime();
        DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS = AppPreferences.getInstance().getAutoSlideTime();
        DefaultValues.FLAG_ONE = AppPreferences.getInstance().isHidePic();
        DefaultValues.FLAG_THREE = AppPreferences.getInstance().isLockImmediately();
        // FLAG_FOUR is set to true here only when no question is stored and the close-tip count is
        // below 3; otherwise this method leaves it unchanged.
        if (TextUtils.isEmpty(AppPreferences.getInstance().getQuestion()) && AppPreferences.getInstance().getCloseTip() < 3) {
            DefaultValues.FLAG_FOUR = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        DateFormatter.reset();
        LanguageManager.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.getInstance().init(this);
        AndroidUtil.verify(this, -1571910944);
        this.needRefresh = true;
        Logger.DEBUG = false;
        LibraryConfig.getInstance().setAppName("GalleryAndroid3D");
        CompatInitializer.initialize(getApplicationContext());
        killIfReplacing();
        LibraryInitializer.initialize();
        AdManager.initAdsAndWall(this);
        AdManager.showBanner(this);
        LanguageManager.setLanguageCallback(new LanguageManager.LanguageCallback() {
            @Override
            public boolean forceEnglish() {
                return AppPreferences.getInstance().isUseEnglish();
            }
        });
        CountdownManager.getInstance().createTimer();
        initSettings();
        ImageLoader.initSizeLimits(this);
        // Tracks foreground/background switches to post the lock event and rescan media
        AppHolder.getInstance().addOnAppStateChangedListener(new AppHolder.OnAppStateChangedListener() {
            @Override
            public void onAppStateChanged(int state) {
                if (MyApplication.this.activityState == 1 && state == 0) {
                    MyApplication.this.lastStateChangeTime = SystemClock.elapsedRealtime();
                } else if (MyApplication.this.activityState == 0 && state == 1) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // For example, 30000 ms in state 0 posts the Stub only when FLAG_THREE is set,
                    // because the threshold is then 0. Otherwise the absence must exceed 60000 ms.
                    if (elapsedRealtime - MyApplication.this.lastStateChangeTime > (DefaultValues.FLAG_THREE ? 0 : 60000)) {
                        MainThreadBus.getInstance().post(new Stub());
                    }
                    // A scan is scheduled on the first return after onCreate or after more than
                    // 300000 ms away, so a later 30000 ms absence schedules none.
                    if (MyApplication.this.needRefresh || elapsedRealtime - MyApplication.this.lastStateChangeTime > 300000) {
                        MyApplication.this.needRefresh = false;
                        MediaScanner.getInstance().scheduleScan();
                    }
                }
                // The state is stored only after the checks, so the comparisons above always see
                // the previous state.
                if (MyApplication.this.activityState != state) {
                    MyApplication.this.activityState = state;
                }
            }
        });
    }
}
