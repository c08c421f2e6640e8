/*
 * Small static helpers for views: setting alpha, closing the soft keyboard, throttling clicks and
 * loading the arrow drawable for setting rows. The click throttle keeps one timestamp shared by
 * every caller, guarded by the class lock.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.content.res.AppCompatResources;

import photo.view.hd.gallery.R;

public class ViewUtils {
    /**
     * Time of the last click isFastDoubleClick accepted; it starts at 0, so the first click
     * passes.
     */
    private static long lastClickTime;

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used so the keyboard can still be
        // closed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // True for a click within 500 ms of the last accepted one.
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClickTime, so with taps at 0, 300 and 600 ms the
        // second is rejected and the third accepted, since it is measured from 0.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // The "more" arrow of a setting row, with its bounds set for setCompoundDrawables.
    public static Drawable getRightDrawable(Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.material_ic_keyboard_arrow_right_black_24dp);
        // A null drawable goes back to the caller as it is, without bounds.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
