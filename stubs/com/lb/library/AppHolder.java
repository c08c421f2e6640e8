// Stand-in for the maker's utility library (com.lb.library): holds the Application, tracks the
// started activities through lifecycle callbacks and reports foreground (1) / background (0).
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppHolder implements Application.ActivityLifecycleCallbacks {
    private static final AppHolder INSTANCE = new AppHolder();

    public interface OnAppStateChangedListener {
        void onAppStateChanged(int state);
    }

    private Application application;
    private boolean initialized;
    private int startedCount;
    private int appState;
    private final List<Activity> activities = new ArrayList<>();
    private final List<OnAppStateChangedListener> listeners = new ArrayList<>();

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Called from the Application and again from every activity; only the first call of an
     * Application registers the lifecycle callbacks. A new Application (a new process, as the
     * host makes for each test) replaces the old one with its state.
     */
    public void init(Application app) {
        if (app != null && this.application != app) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
            }
            this.application = app;
            activities.clear();
            listeners.clear();
            startedCount = 0;
            appState = 0;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every open activity, top first.
     */
    public void exit() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    public void addOnAppStateChangedListener(OnAppStateChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void setAppState(int state) {
        if (appState != state) {
            appState = state;
            for (OnAppStateChangedListener listener : new ArrayList<>(listeners)) {
                listener.onAppStateChanged(state);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        setAppState(1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the top one.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        // A rotation stops and restarts the activity; that is no trip to the background.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            setAppState(0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
