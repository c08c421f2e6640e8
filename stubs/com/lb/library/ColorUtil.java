// Stand-in for the maker's utility library (com.lb.library): colour state lists.
package com.lb.library;

import android.content.res.ColorStateList;

public class ColorUtil {

    /**
     * selectedColor while selected or pressed, normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        int[][] states = {{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, new int[]{selectedColor, selectedColor, normalColor});
    }
}
