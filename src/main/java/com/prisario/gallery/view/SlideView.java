/*
 * Two stacked ImageViews take turns. front is the visible one, and each step loads the next image
 * into the other, cross-fades the two and swaps their roles. A single Runnable reposted with
 * postDelayed drives the steps. start and stop set the running flag and clear pending posts, and
 * start shows nothing while the list is empty.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.core.DefaultValues;
import app.image.ImageLoader;

/**
 * Slideshow: shows the images one after another from the given position, cross-fading every
 * DefaultValues.TYPE_THIRD seconds (the slide time from the settings), and starts over after the
 * last one.
 */
public class SlideView extends FrameLayout {
    private final ImageView[] imageViews = new ImageView[2];
    private final List<ImageEntity> images = new ArrayList<>();
    private int index;
    /**
     * Index into imageViews of the view currently shown; the other one is 1 − front.
     */
    private int front;
    private boolean running;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setImages(List<ImageEntity> list, int position) {
        images.clear();
        images.addAll(list);
        // Clamps the position into the list. Example: position 7 with 5 images gives 4; an empty
        // list gives 0.
        index = Math.max(0, Math.min(position, images.size() - 1));
    }

    public void start() {
        // Clearing pending posts first keeps a repeated start from running two chains of steps.
        removeCallbacks(nextRunnable);
        setVisibility(VISIBLE);
        if (images.isEmpty()) {
            return;
        }
        running = true;
        ImageLoader.loadImage(getContext(), images.get(index), imageViews[front]);
        imageViews[front].setAlpha(1f);
        imageViews[1 - front].setAlpha(0f);
        postDelayed(nextRunnable, getInterval());
    }

    public void stop() {
        running = false;
        removeCallbacks(nextRunnable);
        setVisibility(GONE);
        // Running fades are cancelled and both views are emptied.
        for (ImageView view : imageViews) {
            view.animate().cancel();
            view.setImageDrawable(null);
        }
    }

    public ImageEntity getCurrentImage() {
        return images.isEmpty() ? null : images.get(index);
    }

    private void showNext() {
        if (!running || images.isEmpty()) {
            return;
        }
        // Wraps around, e.g. from index 4 of 5 back to 0.
        index = (index + 1) % images.size();
        int back = 1 - front;
        ImageLoader.loadImage(getContext(), images.get(index), imageViews[back]);
        imageViews[back].animate().alpha(1f).setDuration(500).start();
        imageViews[front].animate().alpha(0f).setDuration(500).start();
        front = back;
        postDelayed(nextRunnable, getInterval());
    }

    private long getInterval() {
        // The interval is at least one second. Example: 3 gives 3000 ms; 0 or less gives 1000 ms.
        return Math.max(1, DefaultValues.TYPE_THIRD) * 1000L;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
