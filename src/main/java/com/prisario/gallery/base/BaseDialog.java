/*
 * Gives each dialog a common window setup. onCreate applies the gravity, dim amount and animation
 * from the hooks, makes the dialog cancelable and sets the view from createContentView. When that
 * view holds a ConfigurationLinearLayout with id root_layout, each configuration change resizes
 * the dialog through setDialogSize.
 */
package com.prisario.gallery.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lb.library.ScreenUtil;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;

import photo.view.hd.gallery.R;

/**
 * Base dialog: Gravity.CENTER, 0.5 dim, scale animation and cancelable. Subclasses
 * supply only the content view.
 */
public abstract class BaseDialog extends androidx.appcompat.app.AlertDialog {
    /**
     * The context passed to the constructor; the resize listener reads the screen size from it.
     */
    protected Context context;

    protected abstract View createContentView();

    /**
     * The only window hook subclasses can override; dim amount, animation style and cancelability
     * are private fixed values.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    private float getDimAmount() {
        return 0.5f;
    }

    private int getAnimStyle() {
        return R.style.libfile_dialog_anim_scale_style;
    }

    private boolean isCancelableDialog() {
        return true;
    }

    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the window size in pixels or LayoutParams constants such as WRAP_CONTENT; it does
     * nothing while the dialog has no window.
     */
    public void setDialogSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = getGravity();
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getAnimStyle();
            window.setAttributes(attributes);
            // Clears the platform FLAG_ALT_FOCUSABLE_IM so text fields in the content can bring up
            // the keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        setCancelable(isCancelableDialog());
        // createContentView must return a view, since root_layout is looked up in it before it is
        // set; a missing or differently typed root_layout only skips the resize listener.
        View createContentView = createContentView();
        View rootLayout = createContentView.findViewById(R.id.root_layout);
        // Only a ConfigurationLinearLayout root gets resized. On each change the width is set to
        // the shorter screen side, and the height is WRAP_CONTENT.
        if (rootLayout instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) rootLayout).setOnConfigurationChangeListener(new OnConfigurationChangeListener() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // For example, a 1080 by 2340 screen yields a width of 1080 in either
                    // orientation, so the dialog keeps its width across rotation.
                    BaseDialog.this.setDialogSize(Math.min(ScreenUtil.getScreenWidth(BaseDialog.this.context), ScreenUtil.getScreenHeight(BaseDialog.this.context)), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }
        setContentView(createContentView);
    }
}
