/*
 * Watches every touch in onInterceptTouchEvent and takes over the gesture once it qualifies as an
 * upward slide. From then on, onTouchEvent drags the children along and fires OnSlideUpListener on
 * release. The down position recorded on ACTION_DOWN is the reference point for both methods.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame that reports an upward swipe over its content (used to open the details screen). Mostly
 * horizontal drags stay with the children, so a pager inside still turns pages, and a child that
 * disallows intercepting (a zoomed image) keeps its drags.
 */
public class SlideUpLayout extends FrameLayout {
    private final int touchSlop;
    private final float slideDistance;
    private float downX;
    private float downY;
    private boolean sliding;
    private OnSlideUpListener listener;

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        slideDistance = 80 * getResources().getDisplayMetrics().density;
    }

    public void setOnSlideUpListener(OnSlideUpListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A slide needs one finger, an upward move past the touch slop, and at least twice
                // as much upward travel as sideways. Example: dx 30 and dy −70 is a slide; dx 40
                // and dy −70 is not.
                if (event.getPointerCount() == 1 && -dy > touchSlop && -dy > Math.abs(dx) * 2) {
                    sliding = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When no child takes the touch, moves come here directly without interception, so
                // the same test runs again.
                if (event.getPointerCount() == 1 && -dy > touchSlop
                        && -dy > Math.abs(event.getX() - downX) * 2) {
                    sliding = true;
                }
                // The content follows the finger upwards by half the distance.
                setContentOffset(Math.min(0, dy) / 2);
                break;
            case MotionEvent.ACTION_UP:
                setContentOffset(0);
                // The listener fires only past 80 dp, e.g. 160 px at density 2; shorter slides
                // just spring back.
                if (sliding && -dy > slideDistance && listener != null) {
                    listener.onSlideUp();
                }
                sliding = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                setContentOffset(0);
                sliding = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    public interface OnSlideUpListener {
        void onSlideUp();
    }
}
