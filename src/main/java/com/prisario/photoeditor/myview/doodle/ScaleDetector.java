/*
 * Wraps the platform pinch detector and forwards its begin, scale and end callbacks to the
 * listener, passing itself so the listener reads the adjusted factor from getScaleFactor. Touch
 * events must be fed through onTouchEvent for any callback to fire.
 */
package com.prisario.photoeditor.myview.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector whose per-event factor is sped up and bounded: the factor's distance from 1 is
 * multiplied by the speed, and the result is kept between 1/limit and limit.
 */
public class ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;
    private final ScaleListener listener;
    /**
     * No bound until setScaleLimit is called.
     */
    private float scaleLimit = Float.MAX_VALUE;
    private float scaleSpeed = 1;

    public interface ScaleListener {
        boolean onScaleBegin(ScaleDetector detector);

        boolean onScale(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    public ScaleDetector(Context context, ScaleListener listener) {
        this.listener = listener;
        detector = new ScaleGestureDetector(context, this);
    }

    public void setScaleLimit(float scaleLimit) {
        this.scaleLimit = scaleLimit;
    }

    public void setScaleSpeed(float scaleSpeed) {
        this.scaleSpeed = scaleSpeed;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        // A raw factor of 1.1 at speed 2 becomes 1.2, cut to 1.15 with limit 1.15; 0.9 becomes
        // 0.8, raised to about 0.87.
        float factor = 1 + (detector.getScaleFactor() - 1) * scaleSpeed;
        return Math.max(1 / scaleLimit, Math.min(scaleLimit, factor));
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return listener.onScaleBegin(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return listener.onScale(this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd(this);
    }
}
