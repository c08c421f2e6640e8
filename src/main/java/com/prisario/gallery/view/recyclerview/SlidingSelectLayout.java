package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import photo.view.hd.gallery.R;

/**
 * Wraps the RecyclerView with id recyclerview. A mainly horizontal drag that starts on a row is
 * taken from the list and reported as a slide: the start row, then every row between the last one
 * reported and the row under the finger. Vertical drags still scroll the list, and a parent
 * ViewPager that is allowed to swipe takes horizontal drags first.
 */
public class SlidingSelectLayout extends FrameLayout {

    public interface OnSlideListener {
        /**
         * The slide started on this row; the listener decides here what the slide sets.
         */
        void recordSelectState(int position);

        void updateSelectedItem(int position);

        void onSelectRangeChanged(int start, int end);

        void onSelectEnd();
    }

    private final int touchSlop;
    private RecyclerView recyclerView;
    private OnSlideListener listener;
    private boolean sliding;
    private float downX;
    private float downY;
    private int startPosition;
    private int lastPosition;

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recyclerview);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null || recyclerView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!sliding && dx > touchSlop && dx > dy) {
                    int position = positionAt(downX, downY);
                    if (position != RecyclerView.NO_POSITION) {
                        sliding = true;
                        startPosition = position;
                        lastPosition = position;
                        listener.recordSelectState(position);
                        listener.updateSelectedItem(position);
                        listener.onSelectRangeChanged(position, position);
                    }
                }
                break;
            default:
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = positionAt(ev.getX(), ev.getY());
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    // Rows skipped by a fast move are set too, from the last reported row on.
                    int step = position > lastPosition ? 1 : -1;
                    for (int i = lastPosition + step; i != position + step; i += step) {
                        listener.updateSelectedItem(i);
                    }
                    lastPosition = position;
                    listener.onSelectRangeChanged(Math.min(startPosition, position), Math.max(startPosition, position));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                listener.onSelectEnd();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adapter position of the row under a point in this layout's coordinates, or NO_POSITION.
     */
    private int positionAt(float x, float y) {
        View child = recyclerView.findChildViewUnder(x - recyclerView.getLeft(), y - recyclerView.getTop());
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }
}
