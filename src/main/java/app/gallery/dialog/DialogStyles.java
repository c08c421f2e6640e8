/*
 * Builds a new set of CommonDialog display parameters, styled from the given activity's resources,
 * on each call.
 */
package app.gallery.dialog;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

import photo.view.hd.gallery.R;

public class DialogStyles {
    public static CommonDialog.DialogParams applyStyle(Activity activity) {
        // A fresh object per call, so a caller can change its fields without touching other
        // dialogs.
        CommonDialog.DialogParams params = CommonDialog.DialogParams.create(activity);
        // Title and message share one fixed packed color value.
        params.titleColor = -13421773;
        params.messageColor = -13421773;
        params.background = activity.getResources().getDrawable(R.drawable.dialog_fillet_bg);
        // One theme color, read once, is shared by all three button labels.
        int color = activity.getResources().getColor(R.color.activity_theme);
        params.positiveButtonTextColor = color;
        params.negativeButtonTextColor = color;
        params.neutralButtonTextColor = color;
        params.positiveButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        params.negativeButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        params.neutralButtonBackground = activity.getResources().getDrawable(R.drawable.square_click_bg_selector);
        params.messageTextSize = activity.getResources().getDimension(R.dimen.font_size_small);
        // Turned off for every dialog built with these parameters.
        params.cancelable = false;
        return params;
    }
}
