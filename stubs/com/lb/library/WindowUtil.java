// Stand-in for the maker's utility library (com.lb.library): lets an activity's window draw into
// the display cutout, so full-screen content and a transparent status bar reach the top edge.
package com.lb.library;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class WindowUtil {

    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
