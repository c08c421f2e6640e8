/*
 * A radio group whose NavigationItem children follow a ViewPager. A selected page checks the
 * matching item, and tapping an item jumps to that page without animation. When the attribute at
 * index 0 is set, scrolling fades the two neighbouring items. Every child is cast to
 * NavigationItem, and child i stands for page i.
 */
package com.prisario.gallery.view.navigationbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import app.ids.ResourceIds;

public class NavigationLayout extends RadioGroup implements ViewPager.OnPageChangeListener {
    private boolean highlightScroll;
    private ViewPager viewPager;

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.selectIds);
        highlightScroll = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public void checkItem(int index) {
        // Unchecks every child explicitly, then checks the one at index, so one item ends at full
        // alpha.
        for (int i = 0; i < getChildCount(); i++) {
            ((NavigationItem) getChildAt(i)).setChecked(false);
        }
        ((NavigationItem) getChildAt(index)).setChecked(true);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Matches the checked item to the pager's current page before any callbacks arrive.
        checkItem(this.viewPager.getCurrentItem());
        for (int i = 0; i < getChildCount(); i++) {
            final int indexItem = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkItem(indexItem);
                    if (NavigationLayout.this.viewPager != null) {
                        NavigationLayout.this.viewPager.setCurrentItem(indexItem, false);
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive offset means the pager sits between position and position + 1. At offset
        // 0.25, the current item gets alpha 191 and the next one 63.
        if (positionOffset > 0 && highlightScroll) {
            ((NavigationItem) getChildAt(position)).setAlphaValue((1 - positionOffset) * 255);
            ((NavigationItem) getChildAt(position + 1)).setAlphaValue(positionOffset * 255);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Once a page settles, any partial fade is replaced by a clean checked state.
        checkItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
