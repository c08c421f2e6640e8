/*
 * Every entry, drawn or typed, ends in onInput. In set mode it goes through a first step and a
 * confirming step; in check mode it is compared with the stored password and failures are counted.
 * showMode resets the whole view for a mode. It is called by the constructor, startSetting,
 * reloadLayout, resetInput and after a new password is saved. lockedOut is cleared only by
 * resetInput, while a correct entry or resetInput zeroes failedCount.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppPreferences;
import app.core.CountdownManager;
import app.core.ImageActions;

import com.prisario.gallery.activity.SetSecurityActivity;
import com.lb.library.ToastUtil;

import photo.view.hd.gallery.R;

/**
 * Pattern or 4-digit password input around PatternLockView. Without a stored password (or after
 * startSetting) it sets a new one, entered twice, and reports it with onPatternCancel. Otherwise it
 * checks the input and reports a match with onPatternReset. MAX_TRIES wrong tries start the shared
 * CountdownManager, whose ticks the host forwards to showRetryCountdown.
 */
public class LockView extends LinearLayout implements PatternListener, TextWatcher, View.OnClickListener {
    private static final int MAX_TRIES = 5;
    private static final int PIN_LENGTH = 4;
    // Shared by every lock view, so leaving one screen for another does not give fresh tries.
    private static int failedCount;
    private static boolean lockedOut;

    private final TextView tipView;
    private final PatternLockView patternView;
    private final EditText numberInput;
    private final TextView switchView;
    private final TextView forgetView;
    private PatternStateListener callback;
    /**
     * Keeps set mode across reloadLayout even when a password is stored; it is cleared once a new
     * password is saved.
     */
    private boolean forceSet;
    private boolean setMode;
    /**
     * True for the 4-digit field, false for the pattern grid.
     */
    private boolean numberStyle;
    /**
     * The first entry in set mode, held until the confirming one; null before it.
     */
    private String firstInput;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_lock_view, this);
        tipView = findViewById(R.id.lock_tip);
        patternView = findViewById(R.id.pattern_lock);
        numberInput = findViewById(R.id.number_input);
        switchView = findViewById(R.id.lock_switch);
        forgetView = findViewById(R.id.lock_forget);
        patternView.setOnPatternListener(this);
        numberInput.addTextChangedListener(this);
        switchView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        // Orientation comes from the current configuration, and set mode applies while no password
        // is stored yet.
        reloadLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        showMode(!ImageActions.isPasswordSet());
    }

    public void setCallback(PatternStateListener callback) {
        this.callback = callback;
    }

    /**
     * Asks for a new password even when one is stored.
     */
    public void startSetting() {
        forceSet = true;
        showMode(true);
    }

    public void reloadLayout(boolean landscape) {
        // Side by side in landscape, stacked in portrait.
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        // A password set on another screen turns the set mode into the check mode.
        boolean newSetMode = forceSet || !ImageActions.isPasswordSet();
        // The view is reset only when the mode actually changes, so a rotation keeps a
        // half-entered password.
        if (newSetMode != setMode) {
            showMode(newSetMode);
        }
    }

    public void showRetryCountdown(long seconds) {
        lockedOut = true;
        patternView.resetPattern();
        // The inputs stay disabled until resetInput or a switch to set mode enables them again.
        patternView.setInputEnabled(false);
        numberInput.setEnabled(false);
        tipView.setText(getContext().getString(R.string.lock_retry_countdown, seconds));
    }

    public void resetInput() {
        failedCount = 0;
        lockedOut = false;
        showMode(setMode);
    }

    private void showMode(boolean set) {
        setMode = set;
        firstInput = null;
        if (!set) {
            // In check mode the style follows what is stored: an empty pattern password means a
            // number password is checked. In set mode the style is kept as the switch chose it.
            numberStyle = TextUtils.isEmpty(AppPreferences.getInstance().getPassword());
        }
        patternView.setVisibility(numberStyle ? GONE : VISIBLE);
        numberInput.setVisibility(numberStyle ? VISIBLE : GONE);
        switchView.setVisibility(set ? VISIBLE : GONE);
        switchView.setText(numberStyle ? R.string.lock_use_pattern : R.string.lock_use_number);
        forgetView.setVisibility(set ? GONE : VISIBLE);
        // A lockout does not block setting a new password.
        patternView.setInputEnabled(set || !lockedOut);
        numberInput.setEnabled(set || !lockedOut);
        showTip();
        clearInput();
    }

    private void showTip() {
        if (setMode) {
            if (firstInput == null) {
                tipView.setText(numberStyle ? R.string.lock_set_number : R.string.lock_set_pattern);
            } else {
                tipView.setText(numberStyle ? R.string.lock_confirm_number : R.string.lock_confirm_pattern);
            }
        } else {
            tipView.setText(numberStyle ? R.string.lock_enter_number : R.string.lock_draw_pattern);
        }
    }

    private void clearInput() {
        patternView.resetPattern();
        // Only non-empty text is cleared, which avoids a needless afterTextChanged.
        if (numberInput.length() > 0) {
            numberInput.setText("");
        }
    }

    private void showError(String message) {
        tipView.setText(message);
        if (numberStyle) {
            // Clearing the digits lets the next four be typed at once.
            numberInput.setText("");
        } else {
            // The red pattern stays a moment before the grid opens again.
            patternView.markError();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.resetPattern();
                }
            }, 800);
        }
    }

    private void onInput(String input) {
        AppPreferences preferences = AppPreferences.getInstance();
        if (setMode) {
            if (firstInput == null) {
                firstInput = input;
                showTip();
                clearInput();
            } else if (firstInput.equals(input)) {
                // One kind of password is kept at a time; the check mode uses whichever is stored.
                preferences.setPassword(numberStyle ? null : input);
                preferences.setSafeNumberPassword(numberStyle ? input : null);
                // Leaving set mode reloads the style from the saved kind before the callback
                // reports the new password.
                forceSet = false;
                showMode(false);
                if (callback != null) {
                    callback.onPatternCancel();
                }
            } else {
                // A mismatch starts over at the first entry.
                firstInput = null;
                showError(getContext().getString(R.string.lock_not_match));
            }
            return;
        }
        // The stored value may be absent; equals then fails, just as for a wrong entry.
        String saved = numberStyle ? preferences.getSafeNumberPassword() : preferences.getPassword();
        if (input.equals(saved)) {
            failedCount = 0;
            clearInput();
            if (callback != null) {
                callback.onPatternReset();
            }
        } else if (++failedCount >= MAX_TRIES) {
            CountdownManager.getInstance().start();
            showRetryCountdown(30);
        } else {
            showError(getContext().getString(R.string.lock_wrong, MAX_TRIES - failedCount));
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternProgress(int count) {
    }

    @Override
    public void onPatternComplete(String pattern) {
        onInput(pattern);
    }

    @Override
    public void onPatternCellCountError(int count) {
        // Too few cells is shown as an error but does not count as a failed try.
        showError(getContext().getString(R.string.lock_min_cells));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the fourth digit triggers a check. Clearing the field afterwards gives length 0 and
        // does nothing.
        if (s.length() == PIN_LENGTH) {
            onInput(s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == switchView) {
            // Switching style restarts set mode and drops any first entry.
            numberStyle = !numberStyle;
            showMode(true);
        } else if (v == forgetView) {
            // Recovery needs a stored security question; without one only a toast appears.
            if (ImageActions.isSecurityQuestionSet()) {
                SetSecurityActivity.startForgot(getContext());
            } else {
                ToastUtil.show(getContext(), R.string.lock_no_question);
            }
        }
    }
}
