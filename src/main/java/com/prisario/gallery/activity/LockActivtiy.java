/*
 * Asks for the lock pattern before the privacy area opens. LockView reports back through
 * PatternStateListener. On success, onPatternReset sets DefaultValues.FLAG_TWO, posts Payload and
 * finishes. The activity also listens to the shared CountdownManager during a retry lockout: each
 * tick shows the remaining seconds, and the finish callback clears the input and cancels the
 * countdown. On the bus, a Placeholder event closes the screen, and a back press posts a Token
 * first. The countdown listener is added in onViewCreated and removed in onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import app.core.CountdownManager;
import app.core.DefaultValues;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Payload;
import app.gallery.event.Placeholder;
import app.gallery.event.Token;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.PatternStateListener;
import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.R;

public class LockActivtiy extends BaseActivity implements PatternStateListener, CountdownManager.Listener {
    private LockView lockView;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, LockActivtiy.class));
    }

    @Override
    public void onTick2(long remainingSeconds) {
        // Any exception from the view is printed and swallowed, so a tick cannot crash the screen.
        try {
            if (lockView != null) {
                lockView.showRetryCountdown(remainingSeconds);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.lock_check_password));
        lockView = findViewById(R.id.lock_view);
        lockView.setCallback(this);
        // Registers with a singleton. It must be paired with removeListener in onDestroy, or the
        // manager would keep referring to a destroyed activity.
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    public void onBackPressed() {
        // Posted before closing. MainActivity.onCancelLock reacts by clearing FLAG_TWO and
        // returning the privacy tab to its lock page.
        MainThreadBus.getInstance().post(new Token());
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the lock layout for landscape or portrait to match the new orientation.
        lockView.reloadLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Subscribe
    public void onPasswordReset(Placeholder data) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on resume, since the orientation may have changed while the screen was in
        // the background.
        lockView.reloadLayout(ScreenUtil.isLandscape(this));
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onPatternReset() {
        // MainActivity.onUnLockPrivate handles Payload by swapping the privacy tab to the album
        // page. It is posted before finishing. The flag lets the next relock take effect.
        DefaultValues.FLAG_TWO = true;
        MainThreadBus.getInstance().post(new Payload());
        finish();
    }

    @Override
    public void onFinish2() {
        // Lockout is over: the input is cleared, then the shared countdown is cancelled.
        lockView.resetInput();
        CountdownManager.getInstance().cancel();
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Cancelling is ignored, and the screen stays open.
     */
    @Override
    public void onPatternCancel() {

    }
}
