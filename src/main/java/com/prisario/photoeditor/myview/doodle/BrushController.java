/*
 * Turns a one-finger gesture into calls on the paint history: a stroke starts at the down point
 * only after the finger travels beyond the touch slop, then follows each move, and a tap with no
 * such travel becomes a one-point stroke at the lift point. A second finger or a cancelled gesture
 * drops the stroke in progress and ignores the rest of the gesture until the next down.
 */
package com.prisario.photoeditor.myview.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touch handling of the editor view. One finger draws: a stroke starts once the finger has moved
 * past the touch slop, and a tap draws a dot. A second finger drops the stroke being drawn.
 */
public class BrushController {

    private final PaintHistory history;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean drawing;
    private boolean cancelled;

    public BrushController(Context context, PaintHistory history) {
        this.history = history;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                drawing = false;
                cancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (cancelled) {
                    break;
                }
                // Starting at the down point rather than the current one keeps the distance
                // covered inside the slop in the stroke.
                if (!drawing && Math.hypot(x - downX, y - downY) > touchSlop) {
                    drawing = true;
                    history.onStrokeStart(downX, downY);
                }
                if (drawing) {
                    history.onStrokeMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cancelled) {
                    break;
                }
                if (!drawing) {
                    // Start and a move at the lift point make a stroke of one point.
                    history.onStrokeStart(x, y);
                    history.onStrokeMove(x, y);
                }
                history.onStrokeEnd();
                drawing = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    history.onStrokeCancel();
                }
                drawing = false;
                cancelled = true;
                break;
        }
        // Always true, so the view keeps receiving every event of the gesture.
        return true;
    }
}
