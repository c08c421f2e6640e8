/*
 * LockView drives the password flow through PatternStateListener callbacks. onPatternReset means
 * the stored password was entered, and onPatternCancel means a new one was saved. CountdownManager
 * is registered in onViewCreated and removed in onDestroy; while registered, its ticks are relayed
 * to LockView as a retry countdown and its end resets the input. The lock-immediately switch
 * writes both the stored preference and an in-memory flag.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.core.AppPreferences;
import app.core.CountdownManager;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Placeholder;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.PatternStateListener;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import photo.view.hd.gallery.R;

/**
 * Security settings. Without a password it sets one (pattern or 4 digits), then asks for the
 * security question. With one, the current password opens the settings: change password, security
 * question, lock immediately. After "forgot" (startReset) it sets a new password and posts
 * Placeholder, which unlocks the private screens.
 */
public class SetPasswordActivity extends BaseActivity implements PatternStateListener, CountdownManager.Listener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LockView lockView;
    private View settingsLayout;
    /**
     * Set by startReset; it makes a saved password post Placeholder and close instead of going on
     * to the settings.
     */
    private boolean reset;

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SetPasswordActivity.class));
    }

    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_set;
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.security_settings));
        reset = getIntent().getBooleanExtra("reset", false);
        lockView = findViewById(R.id.lock_view);
        lockView.setCallback(this);
        settingsLayout = findViewById(R.id.security_settings_layout);
        findViewById(R.id.setting_change_password).setOnClickListener(this);
        findViewById(R.id.setting_question).setOnClickListener(this);
        SwitchCompat lockImmediately = findViewById(R.id.setting_lock_immediately);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        lockImmediately.setChecked(AppPreferences.getInstance().isLockImmediately());
        lockImmediately.setOnCheckedChangeListener(this);
        if (reset) {
            // A reset goes straight to entering a new password, without the current one being
            // asked for.
            lockView.startSetting();
        }
        // Removed in onDestroy so the manager does not keep calling a destroyed activity.
        CountdownManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        CountdownManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The stored password was entered: the settings are shown.
     */
    @Override
    public void onPatternReset() {
        lockView.setVisibility(View.GONE);
        settingsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A new password was saved.
     */
    @Override
    public void onPatternCancel() {
        ToastUtil.show(this, R.string.pwd_save_success);
        if (reset) {
            // Placeholder is posted before finish, so its subscribers hear about the reset while
            // this screen is still alive.
            MainThreadBus.getInstance().post(new Placeholder());
            finish();
        } else if (!ImageActions.isSecurityQuestionSet()) {
            AndroidUtil.start(this, SetSecurityActivity.class);
            finish();
        } else {
            // With a question already set, the settings are shown again, as after entering the old
            // password.
            onPatternReset();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_change_password) {
            settingsLayout.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
            // Changing the password does not ask for the old one again, since the settings are
            // only reachable after entering it.
            lockView.startSetting();
        } else if (v.getId() == R.id.setting_question) {
            AndroidUtil.start(this, SetSecurityActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.getInstance().setLockImmediately(isChecked);
        // FLAG_THREE keeps an in-memory copy of the switch next to the stored preference.
        DefaultValues.FLAG_THREE = isChecked;
    }

    @Override
    public void onTick2(long remainingSeconds) {
        // Shown while CountdownManager counts down before another password attempt is allowed.
        lockView.showRetryCountdown(remainingSeconds);
    }

    @Override
    public void onFinish2() {
        lockView.resetInput();
    }
}
