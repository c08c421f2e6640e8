// Stand-in for the maker's utility library (com.lb.library): plain colour selectors.
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {

    /**
     * pressedColor while pressed, normalColor otherwise.
     */
    public static StateListDrawable createSelectorDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }
}
