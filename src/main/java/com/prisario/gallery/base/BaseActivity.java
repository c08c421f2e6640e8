/*
 * Shared base for the app's screens. onCreate prepares app-wide helpers, the transparent status
 * bar, the layout from getLayoutId, the optional toolbar and event-bus registration, then hands
 * off to onViewCreated. Subclasses steer that sequence through small hook methods, and
 * interceptCreate can stop it before any view is built. A camera permission flow is built in:
 * requestCameraPermission asks under code 2000, results pass through PermissionManager into
 * onPermissionsGranted or onPermissionsDenied, and a refusal shows the app-settings dialog. The
 * destroyed flag is set on creation and destruction so that background work can tell whether the
 * screen is still alive.
 */
package com.prisario.gallery.base;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.core.AppPreferences;
import app.core.DateFormatter;
import app.core.ImageActions;
import app.gallery.dialog.DialogStyles;
import app.gallery.menu.PopupItem;
import app.gallery.event.ConfigHolder;
import app.gallery.event.MainThreadBus;
import app.photo.language.LanguageManager;

import com.prisario.gallery.activity.LockActivtiy;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AppHolder;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.permission.AppSettingsDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks {
    static {
        // Lets AppCompat load vector drawables from resources; it runs once when the class is
        // first loaded, before any subclass instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Both storage permissions are checked and requested as one set; subclasses such as
     * WelcomeActivity use this array directly.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Set to false in a non-intercepted onCreate and to true in onDestroy; BaseImageActivity reads
     * it on both the executor thread and the UI thread to drop late results.
     */
    public boolean destroyed;
    protected CustomToolbarLayout toolbarLayout;
    protected View contentView;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The grant callback may cover only part of the request, so the camera permission is
        // checked again; if it is still missing the denial path runs.
        if (PermissionManager.hasPermissions(this, cameraPermissions)) {
            ImageActions.openCamera(this);
            return;
        }
        onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog reuses request code 2000, the same code WelcomeActivity's
        // onActivityResult checks for.
        CommonDialog.DialogParams params = DialogStyles.applyStyle(this);
        params.message = getString(R.string.camera_permission_ask_again);
        AppSettingsDialog.Builder permissionDialog = new AppSettingsDialog.Builder(this);
        permissionDialog.setDialogParams(params);
        permissionDialog.setRequestCode(2000);
        permissionDialog.build().show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Bus subscribers get the configuration the system passed in. When English is forced,
        // super instead receives a fresh Configuration prepared by LanguageManager.
        MainThreadBus.getInstance().post(ConfigHolder.of(configuration));
        if (AppPreferences.getInstance().isUseEnglish()) {
            configuration = new Configuration();
            LanguageManager.applyLanguage(this, configuration);
        }
        super.onConfigurationChanged(configuration);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // These steps run on every create, before interceptCreate is consulted, so they take
        // effect even for a screen that intercepts its creation.
        AppHolder.getInstance().init(getApplication());
        LanguageManager.onActivityCreated(this, bundle);
        DateFormatter.reset();
        // These platform flags draw the bar background, drop the translucent status and make the
        // bar transparent.
        if (isStatusBarTransparent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            boolean isLightStatusBar = isLightStatusBar();
            // With a light status bar the flag asks for dark bar icons; otherwise the layout is
            // only kept stable. In both cases the content is laid out under the status bar.
            window.getDecorView().setSystemUiVisibility(isLightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Returning true from interceptCreate skips everything below: no bus registration, no
        // content view and no onViewCreated, while onDestroy still attempts its unregister.
        if (!interceptCreate(bundle)) {
            if (shouldRegisterEvents()) {
                MainThreadBus.getInstance().register(this);
            }
            this.destroyed = false;
            this.contentView = getLayoutInflater().inflate(getLayoutId(), null);
            // The toolbar is found by id, so a layout without custom_toolbar_layout, or a subclass
            // whose shouldShowToolbar is false, gets no toolbar setup.
            this.toolbarLayout = this.contentView.findViewById(R.id.custom_toolbar_layout);
            if (this.toolbarLayout != null && shouldShowToolbar()) {
                this.toolbarLayout.setup(this, "");
            }
            if (!AppHolder.getInstance().isInitialized()) {
                AppHolder.getInstance().setInitialized(true);
            }
            View view = this.contentView;
            if (view != null) {
                setContentView(view);
            }
            // onViewCreated runs after setContentView, so overrides can find views through
            // findViewById.
            onViewCreated(this.contentView, bundle);
        }
    }

    protected void onViewCreated(View view, Bundle bundle) {
    }

    public void onToolbarReady() {
    }

    protected boolean interceptCreate(Bundle bundle) {
        return false;
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean isCurrentActivity() {
        return AppHolder.getInstance().getTopActivity() == this;
    }

    protected boolean isStatusBarTransparent() {
        return true;
    }

    protected boolean isLightStatusBar() {
        return true;
    }

    protected boolean shouldRegisterEvents() {
        return false;
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        LanguageManager.onActivityDestroyed(this);
        // The unregister mirrors the registration in onCreate. An intercepted create never
        // registered, and any exception from unregister is only printed, so destruction still
        // continues.
        if (shouldRegisterEvents()) {
            try {
                MainThreadBus.getInstance().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionManager with this activity as the callback, so the
        // outcome returns through onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageManager.onActivityResumed(this);
    }

    /**
     * Opens the camera straight away when permitted. Otherwise it requests the camera permission
     * under code 2000 with a rationale message, and the flow continues in the permission
     * callbacks.
     */
    public void requestCameraPermission() {
        if (!PermissionManager.hasPermissions(this, cameraPermissions)) {
            CommonDialog.DialogParams params = DialogStyles.applyStyle(this);
            params.message = getString(R.string.camera_permission_ask);
            PermissionRequest.Builder storageCallbacks = new PermissionRequest.Builder(this, 2000, cameraPermissions);
            storageCallbacks.setRationaleParams(params);
            PermissionManager.requestPermissions(storageCallbacks.build());
            return;
        }
        ImageActions.openCamera(this);
    }

    protected void checkLock() {
        // The lock screen starts only from the activity AppHolder reports as top and only when a
        // password is set; calls from any other screen do nothing.
        if (isCurrentActivity() && ImageActions.isPasswordSet()) {
            LockActivtiy.start(this);
        }
    }

    /**
     * These menu getters return null unless a subclass overrides them; BaseImageActivity supplies
     * the bottom menu.
     */
    public List<PopupItem> getPopupMenuItems() {
        return null;
    }

    public List<PopupItem> getOptionMenuItems() {
        return null;
    }

    public List<PopupItem> getToolbarMenuItems() {
        return null;
    }

    public List<PopupItem> getBottomMenuItems() {
        return null;
    }
}
