/*
 * Runs the launch screen: after an optional privacy-policy dialog it makes sure the storage
 * permissions are held, then starts analytics, ads and a media scan and waits 1500 ms before
 * showing an interstitial and opening MainActivity. Control passes from onViewCreated to
 * checkPermissions, then initServicesAndDelay, then the handler message, then startMainActivity. A
 * refused request leads to the app-settings dialog under request code 2000. On return,
 * onActivityResult either resumes the same path or finishes the activity if the permissions are
 * still missing. The handler is the only shared state, and both startMainActivity and onDestroy
 * clear its pending messages.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.ads.AdManager;
import app.gallery.dialog.DialogStyles;
import app.gallery.data.MediaScanner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicy;
import com.prisario.privacy.PrivacyPolicyCallback;
import com.prisario.privacy.PrivacyPolicyConfig;
import com.lb.library.AndroidUtil;
import com.lb.library.WindowUtil;
import com.lb.library.permission.AppSettingsDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.util.List;

import photo.view.hd.gallery.R;

public class WelcomeActivity extends BaseActivity {
    // Message that ends the splash delay and moves on to the main screen
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Only the code queued by initServicesAndDelay is acted on, and startMainActivity runs
            // when AdManager invokes the Runnable after the interstitial step.
            if (message.what == 9527) {
                AdManager.showMainInterstitial(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        WelcomeActivity.this.startMainActivity();
                    }
                });
            }
        }
    };

    /**
     * When the storage set is not held, it requests it under code 2000. The answer comes back
     * through BaseActivity.onRequestPermissionsResult into onPermissionsGranted or
     * onPermissionsDenied below. Only when the permissions are already held does it go straight
     * on.
     */
    private void checkPermissions() {
        if (!PermissionManager.hasPermissions(this, BaseActivity.storagePermissions)) {
            PermissionRequest.Builder storageCallbacks = new PermissionRequest.Builder(this, 2000, BaseActivity.storagePermissions);
            storageCallbacks.setRationaleParams(DialogStyles.applyStyle(this));
            PermissionManager.requestPermissions(storageCallbacks.build());
            return;
        }
        initServicesAndDelay();
    }

    /**
     * Clearing the handler first drops any still-pending delay message, so the main screen cannot
     * be started a second time from the queue; then MainActivity is started and this activity
     * ended.
     */
    private void startMainActivity() {
        handler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    private void initServicesAndDelay() {
        FirebaseAnalytics.getInstance(this);
        AdManager.initAd(getApplicationContext());
        MediaScanner.getInstance().scheduleScan();
        handler.sendEmptyMessageDelayed(9527, 1500);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppSettingsDialog.Builder permissionDialog = new AppSettingsDialog.Builder(this);
        permissionDialog.setDialogParams(DialogStyles.applyStyle(this));
        permissionDialog.setRequestCode(2000);
        permissionDialog.build().show();
    }

    @Override
    protected void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        WindowUtil.apply(this);
        if (PrivacyPolicy.shouldShow(this)) {
            // The dialog takes its look from createConfig. Only onAgreed continues to the
            // permission check, so nothing in this class moves the launch on before the user
            // agrees.
            PrivacyPolicy.show(this, true, -16745729, new PrivacyPolicyCallback() {
                @Override
                public PrivacyPolicyConfig createConfig() {
                    PrivacyPolicyConfig agreementDialogValues = new PrivacyPolicyConfig();
                    agreementDialogValues.setAssetFileName("AppPrivacy.txt");
                    agreementDialogValues.setUrl("https://policy.example/AppPrivacy.txt");
                    agreementDialogValues.setBackground(new ColorDrawable(-1));
                    agreementDialogValues.setLightStatusBar(true);
                    agreementDialogValues.setTextColor(WelcomeActivity.this.getResources().getColor(R.color.fonts_black_color));
                    agreementDialogValues.setTitle(WelcomeActivity.this.getString(R.string.privacy_policy_title));
                    return agreementDialogValues;
                }

                @Override
                public void onAgreed() {
                    WelcomeActivity.this.checkPermissions();
                }
            });
        } else {
            checkPermissions();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant callback may cover only part of the request, so the storage set is checked again
        // and a partial grant is handled as a denial. This override also replaces BaseActivity's
        // camera handling on this screen.
        if (PermissionManager.hasPermissions(this, BaseActivity.storagePermissions)) {
            initServicesAndDelay();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages keeps the delayed message from starting the main screen after
        // this activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2000 is the return from the settings dialog. Without the permissions the launch
        // cannot go on, so the activity closes.
        if (requestCode == 2000) {
            if (PermissionManager.hasPermissions(this, BaseActivity.storagePermissions)) {
                initServicesAndDelay();
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // When this activity is not the root of its task it ends at once, and returning true makes
        // BaseActivity skip bus registration, layout inflation and onViewCreated.
        if (!isTaskRoot()) {
            AndroidUtil.end(this);
            return true;
        }
        return super.interceptCreate(bundle);
    }
}
