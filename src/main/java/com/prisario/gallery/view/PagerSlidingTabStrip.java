/*
 * Builds the tabs from the pager's adapter in setViewPager and then follows the pager as its
 * OnPageChangeListener. onPageScrolled stores the page and fraction that onDraw uses to slide the
 * underline between two tabs, and onPageSelected recolours the titles. Tabs are built only inside
 * setViewPager, so the pager needs its adapter before that call; a null adapter gives no tabs.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import photo.view.hd.gallery.R;

/**
 * One equal-width tab per pager page, titled from the adapter, with an underline that follows the
 * scrolling. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int selectedColor;
    private final int normalColor;
    private ViewPager viewPager;
    /**
     * The page left of the scroll and the fraction towards the next page, as last reported;
     * together they place the underline.
     */
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this flag is cleared, and the underline is drawn there.
        setWillNotDraw(false);
        selectedColor = context.getResources().getColor(R.color.tab_selected);
        normalColor = context.getResources().getColor(R.color.text_normal);
        indicatorPaint.setColor(selectedColor);
        // 3 dp in pixels, e.g. 9 px at density 3.
        indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share, e.g. 300 px each for three tabs
            // in 900 px.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        position = pager.getCurrentItem();
        offset = 0;
        updateTabColors();
    }

    private void updateTabColors() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the underline moves by the offset. Example: with tab 0 at 0–300, tab 1 at
        // 300–600 and an offset of 0.5, the underline spans 150–450. The last tab has no next tab,
        // so the underline stays put there.
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Colours switch at once on selection, while the underline slides with the scroll.
        updateTabColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
