// Stand-in for the maker's ad library (com.prisario.adv): it shows no ad and runs each request's
// finish callback at once, so callers go on as if the ad had been closed.
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;

import com.prisario.adv.request.AdRequest;

public class AdvManager {

    private static final AdvManager INSTANCE = new AdvManager();

    private boolean launchedFromView;

    public static AdvManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdvConfig config) {
    }

    public void prepare(Context context) {
    }

    public void update(Context context) {
    }

    public void setAdKeys(String... keys) {
    }

    public void enableTestMode() {
    }

    public boolean isLaunchedFromView() {
        return launchedFromView;
    }

    public void setLaunchedFromView(boolean launchedFromView) {
        this.launchedFromView = launchedFromView;
    }

    public void show(String key, AdRequest request) {
        request.finish();
    }

    public void showPending(Activity activity, Runnable onFinished) {
        if (onFinished != null)
            onFinished.run();
    }
}
