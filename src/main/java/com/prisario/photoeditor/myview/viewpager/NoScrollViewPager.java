package com.prisario.photoeditor.myview.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.gallery.view.MyViewPager;

/**
 * The photo editor's name for the pager whose swiping can be turned off.
 */
public class NoScrollViewPager extends MyViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }
}
