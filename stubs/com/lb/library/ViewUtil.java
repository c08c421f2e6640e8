// Stand-in for the maker's utility library (com.lb.library): view background.
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
