/*
 * Turns touch gestures into freehand strokes, shapes, arrows and eraser strokes over a transparent
 * view. On touch down, onTouchEvent builds a Stroke with its own Paint, grows it on each move
 * through Stroke.moveTo, and on touch up pushes it onto the undo list. Three lists hold the
 * strokes: confirmed, strokes (undoable) and undone (redoable); undo, redo, confirm and discard
 * move strokes between them and then report the counts through notifyHistory. onDraw paints the
 * three lists and the stroke in progress into one saved layer, then adds the fading size preview
 * that setStrokeWidth starts once a size listener is set.
 */
package com.prisario.photoeditor.myview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtil;
import com.lb.library.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle layer over the collage. Strokes drawn since the last confirm() form the undo history;
 * confirm() keeps them, discard() drops them. The eraser clears earlier strokes of this layer
 * only, never the picture beneath.
 */
public class DrawView extends View {

    /**
     * The mode is copied into each Stroke on touch down, so changing it mid-gesture does not
     * change the stroke in progress.
     */
    public enum Mode {
        PEN, LINE, RECT, OVAL, ARROW, ERASER
    }

    /**
     * Receives the number of strokes that can be undone and redone after every history change.
     */
    public interface UndoRedoListener {
        void updateUndoRedo(int undo, int redo);
    }

    /**
     * Also fires when a running preview is cancelled by the next width change, because
     * ValueAnimator.cancel() ends the animation.
     */
    public interface SizeListener {
        void onSizeAnimationEnd();
    }

    /**
     * Each stroke keeps the Paint built for it on touch down, so later colour or width changes
     * leave strokes already drawn as they were.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;
        final Mode mode;
        /**
         * The start point is fixed on touch down; the end point tracks the finger and is what
         * shapes are rebuilt towards.
         */
        float startX, startY, endX, endY;

        Stroke(Mode mode, Paint paint) {
            this.mode = mode;
            this.paint = paint;
        }

        /**
         * Shapes are rebuilt from the start and end points at every move; the pen and eraser
         * follow the finger.
         */
        void moveTo(float x, float y, float strokeWidth) {
            endX = x;
            endY = y;
            if (mode == Mode.PEN || mode == Mode.ERASER) {
                path.lineTo(x, y);
                return;
            }
            // Only the latest end point counts for a shape, so the old outline is cleared before
            // the new one is added.
            path.reset();
            // The rectangle is normalised so that dragging up or to the left still gives positive
            // width and height.
            RectF rect = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
            if (mode == Mode.RECT) {
                path.addRect(rect, Path.Direction.CW);
            } else if (mode == Mode.OVAL) {
                path.addOval(rect, Path.Direction.CW);
            } else {
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                if (mode == Mode.ARROW) {
                    // The head is two barbs at 30 degrees either side of the shaft, pointing back
                    // from the tip. For a drag straight to the right with strokeWidth 10: angle is
                    // 0, head is 40, and the barbs end about 34.6 px left of the tip and 20 px
                    // above and below it.
                    double angle = Math.atan2(y - startY, x - startX);
                    float head = strokeWidth * 4;
                    path.moveTo(x, y);
                    path.lineTo((float) (x - head * Math.cos(angle - Math.PI / 6)), (float) (y - head * Math.sin(angle - Math.PI / 6)));
                    path.moveTo(x, y);
                    path.lineTo((float) (x - head * Math.cos(angle + Math.PI / 6)), (float) (y - head * Math.sin(angle + Math.PI / 6)));
                }
            }
        }
    }

    /**
     * Strokes kept by confirm(); undo never reaches them.
     */
    private final List<Stroke> confirmed = new ArrayList<>();
    /**
     * Strokes of the current session, oldest first; undo takes from the end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken by undo, most recent last, so redo brings them back in reverse order.
     */
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * Stroke being drawn, or null between gestures and after a cancel or discard.
     */
    private Stroke current;

    private Mode mode = Mode.PEN;
    private int color = 0xFFFFFFFF;
    /**
     * In pixels; 0 until setStrokeWidth is first called.
     */
    private int strokeWidth;
    /**
     * False by default, so touches pass through until drawing is switched on.
     */
    private boolean drawEnabled;
    private UndoRedoListener undoRedoListener;
    private SizeListener sizeListener;

    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator sizeAnimator;
    /**
     * Opacity of the size preview, from 1 down to 0; nothing is drawn while it is 0.
     */
    private float previewAlpha;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Renders this view in software, so the CLEAR xfermode of eraser strokes is applied by the
        // software canvas inside the layer saved in onDraw.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A preview dot of the new stroke size fades out in the middle of the view.
        sizeAnimator = ValueAnimator.ofFloat(1f, 0f);
        sizeAnimator.setDuration(600);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                previewAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sizeAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to 0 explicitly, so a preview cancelled midway does not stay on screen.
                previewAlpha = 0;
                invalidate();
                if (sizeListener != null) {
                    sizeListener.onSizeAnimationEnd();
                }
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The width is given in dp. Once a size listener is set, each change shows the size preview.
     */
    public void setStrokeWidth(int width) {
        // For example, a width of 4 on a density of 2.5 becomes 10 px.
        strokeWidth = DensityUtil.dp2px(getContext(), width);
        if (sizeListener != null) {
            // Cancelling first makes a quick series of changes restart the fade from full opacity
            // each time.
            sizeAnimator.cancel();
            sizeAnimator.start();
        }
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void undo() {
        // Does nothing on an empty history, so the listener is not called either.
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            notifyHistory();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            notifyHistory();
        }
    }

    /**
     * Keeps the strokes of this session; they can no longer be undone.
     */
    public void confirm() {
        // The session strokes move to the confirmed list in their drawing order, which keeps the
        // eraser effect the same.
        confirmed.addAll(strokes);
        strokes.clear();
        undone.clear();
        notifyHistory();
    }

    /**
     * Drops the strokes drawn since the last confirm().
     */
    public void discard() {
        strokes.clear();
        undone.clear();
        // The stroke in progress is dropped too; confirmed strokes stay.
        current = null;
        notifyHistory();
    }

    private void notifyHistory() {
        invalidate();
        if (undoRedoListener != null) {
            undoRedoListener.updateUndoRedo(strokes.size(), undone.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach whatever lies beneath while drawing is off.
        if (!drawEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                if (mode == Mode.ERASER) {
                    // The eraser is three times the pen width, and CLEAR makes the pixels it
                    // covers transparent within the saved layer.
                    paint.setStrokeWidth(strokeWidth * 3);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(color);
                }
                current = new Stroke(mode, paint);
                // Start and end begin at the down point, so a tap leaves a stroke of zero length.
                current.startX = current.endX = x;
                current.startY = current.endY = y;
                current.path.moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves after a cancel or discard find no stroke and are ignored.
                if (current != null) {
                    current.moveTo(x, y, strokeWidth);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.moveTo(x, y, strokeWidth);
                    // A tap with the pen leaves a dot.
                    if (current.mode == Mode.PEN && current.startX == x && current.startY == y) {
                        current.path.addCircle(x, y, 0.1f, Path.Direction.CW);
                    }
                    strokes.add(current);
                    // A new stroke ends the redo branch, as in most undo histories.
                    undone.clear();
                    current = null;
                    notifyHistory();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without touching the history.
                current = null;
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes go on a layer of their own so the eraser clears only them.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // Order matters: an eraser stroke only clears strokes painted before it in this sequence,
        // confirmed first, then the session, then the stroke in progress.
        for (Stroke stroke : confirmed) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(layer);
        // Drawn after the layer is restored, so eraser strokes never clear it. The radius is half
        // the width, so the dot is as wide as a stroke; at alpha 0.5 the paint alpha is 127.
        if (previewAlpha > 0) {
            previewPaint.setColor(color);
            previewPaint.setAlpha((int) (255 * previewAlpha));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeWidth / 2f, previewPaint);
        }
    }
}
