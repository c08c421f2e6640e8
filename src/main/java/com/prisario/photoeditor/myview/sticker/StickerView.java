/*
 * Keeps stickers in a list, where the last one is drawn on top, and tracks which one is selected.
 * onTouchEvent works as a mode machine. A down touch picks one of three modes: an icon of the
 * selected sticker (MODE_ICON), a sticker body (MODE_DRAG) or nothing. A second finger during a
 * drag switches to MODE_ZOOM. Each move rebuilds the sticker's matrix from downMatrix, the
 * snapshot taken when the gesture began, plus the whole change since then. handleIconDown and
 * handleIconMove rely on downX, downY and downMatrix set by the down event, so they only make
 * sense during an icon touch.
 */
package com.prisario.photoeditor.myview.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import app.res.ids.DrawableIds;

/**
 * Layer of stickers over a picture. A touch on a sticker selects it and drags it, two fingers
 * scale and rotate it; the selected sticker gets a border with a delete icon at its top left
 * corner and a scale and rotate icon at its bottom right corner. Touches that hit no sticker are
 * left to the views below.
 */
public class StickerView extends View {

    public interface OnStickerListener {
        /**
         * A touch on the sticker, or on one of its icons, has ended.
         */
        void onStickerTouchUp(Sticker sticker);

        /**
         * The sticker that was already selected was tapped again.
         */
        void onStickerClicked(Sticker sticker);
    }

    /**
     * In MODE_NONE moves are ignored. MODE_DRAG translates the sticker, MODE_ZOOM pinches it, and
     * MODE_ICON passes every event to activeHandler.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ICON = 3;

    /**
     * List order is both draw order and hit-test order: the last entry is the topmost, and a
     * touched sticker is moved to the end.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    private final Drawable zoomIcon;
    private final StickerTouchHandler deleteHandler;
    private final StickerTouchHandler zoomHandler;
    /**
     * The radius of the drawn icon circle; the touch area in findIcon is 1.5 times larger.
     */
    private final float iconRadius;
    private final int touchSlop;
    /**
     * Each move applies the full gesture to this copy rather than adding a step to the current
     * matrix, so small errors do not pile up over many moves.
     */
    private final Matrix downMatrix = new Matrix();

    private Sticker currentSticker;
    private OnStickerListener stickerListener;
    private StickerTouchHandler activeHandler;
    private int mode = MODE_NONE;
    /**
     * onSticker records that the gesture began on a sticker body. wasCurrent records whether that
     * sticker was already selected before the touch. moved is set once the finger passes the slop
     * or a pinch starts. Together, these three decide whether ACTION_UP counts as a click.
     */
    private boolean onSticker;
    private boolean wasCurrent;
    private boolean moved;
    private float downX, downY;
    /**
     * The fixed pivot for scaling and rotating: the midpoint between the fingers for a pinch, or
     * the sticker's centre for an icon drag.
     */
    private float midX, midY;
    /**
     * The distance and the angle in degrees when the gesture began; later moves divide by the
     * distance and subtract the angle.
     */
    private float oldDistance, oldRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = DensityUtil.dpToPx(context, 12);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        borderPaint.setColor(Color.WHITE);
        // A translucent black disc is drawn behind each icon so it shows on any picture.
        iconPaint.setColor(0x99000000);
        deleteIcon = ContextCompat.getDrawable(context, DrawableIds.iconDelete);
        zoomIcon = ContextCompat.getDrawable(context, DrawableIds.iconRotate);
        // Delete acts only on release, so a press that slides off the icon still deletes when the
        // finger lifts.
        deleteHandler = new StickerTouchHandler() {
            @Override
            public void onTouchDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onTouchMove(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onTouchUp(StickerView stickerView, MotionEvent event) {
                stickerView.removeCurrentSticker();
            }
        };
        zoomHandler = new StickerTouchListener();
    }

    public void setStickerListener(OnStickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public OnStickerListener getStickerListener() {
        return stickerListener;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Adds the sticker in the middle of the view, its longer side half the view's shorter side,
     * and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Example: in a 1000x600 view, size is 300, and a 200x100 sticker gets a scale of 1.5. The
        // translation first centres the sticker at (500, 300). Scaling about that same point keeps
        // it centred and makes it 300x150. Math.max(1, …) prevents division by zero for a sticker
        // of zero size.
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float scale = size / Math.max(1, Math.max(sticker.getWidth(), sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        // Appending makes the new sticker the topmost one, both for drawing and for hit testing.
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * The selected sticker when it is a text sticker, else null.
     */
    public TextSticker getCurrentTextSticker() {
        return currentSticker instanceof TextSticker ? (TextSticker) currentSticker : null;
    }

    /**
     * Selects the sticker; null leaves none selected, so no border or icons are drawn.
     */
    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker != null) {
            stickers.remove(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null) {
            // The lines join top left to top right, top left to bottom left, top right to bottom
            // right and bottom left to bottom right: the four edges, even when the sticker is
            // rotated.
            float[] p = currentSticker.getMappedCorners();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            // Delete sits on the top-left corner and the zoom icon on the bottom-right one;
            // findIcon tests these same two points.
            drawIcon(canvas, deleteIcon, p[0], p[1]);
            drawIcon(canvas, zoomIcon, p[6], p[7]);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, float x, float y) {
        canvas.drawCircle(x, y, iconRadius, iconPaint);
        // The icon fills a square with a half-side of 0.7 times the radius; for example, a radius
        // of 36 px gives a 50 px square inside a 72 px circle.
        int half = (int) (iconRadius * 0.7f);
        icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        icon.draw(canvas);
    }

    /**
     * The handler of the icon under the point, or null.
     */
    private StickerTouchHandler findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        float[] p = currentSticker.getMappedCorners();
        // Delete is tested first, so it wins when a small sticker brings the two hit circles into
        // overlap.
        if (Math.hypot(x - p[0], y - p[1]) <= iconRadius * 1.5f) {
            return deleteHandler;
        }
        if (Math.hypot(x - p[6], y - p[7]) <= iconRadius * 1.5f) {
            return zoomHandler;
        }
        return null;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findSticker(float x, float y) {
        // Scanning from the end matches the draw order, so the sticker seen on top is the one
        // picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Starts a scale and rotate from the icon: the touch's distance to the sticker's centre and
     * its angle around it are what later moves compare against.
     */
    public void handleIconDown() {
        // Requires a selected sticker and the downX and downY of the current touch. Both hold when
        // it is called from an icon handler's onTouchDown, because the down event sets them before
        // calling the handler.
        float[] center = currentSticker.getMappedCenter();
        midX = center[0];
        midY = center[1];
        oldDistance = distance(midX, midY, downX, downY);
        oldRotation = rotation(midX, midY, downX, downY);
    }

    public void handleIconMove(MotionEvent event) {
        // oldDistance is 0 when the touch started exactly at the sticker's centre; returning here
        // avoids dividing by zero.
        if (currentSticker == null || oldDistance == 0) {
            return;
        }
        // Example: a touch that started 100 px from the centre and is now 150 px away gives a
        // scale of 1.5. Moving from 0° to 30° around the centre rotates the sticker by 30°.
        float scale = distance(midX, midY, event.getX(), event.getY()) / oldDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midX, midY);
        matrix.postRotate(rotation(midX, midY, event.getX(), event.getY()) - oldRotation, midX, midY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                onSticker = false;
                // Icons are tested before sticker bodies, so a corner icon that overlaps another
                // sticker still receives the touch.
                activeHandler = findIcon(downX, downY);
                if (activeHandler != null) {
                    mode = MODE_ICON;
                    // Taken before the handler runs, so handleIconMove has its starting matrix.
                    downMatrix.set(currentSticker.getMatrix());
                    activeHandler.onTouchDown(this, event);
                    return true;
                }
                Sticker sticker = findSticker(downX, downY);
                if (sticker == null) {
                    mode = MODE_NONE;
                    if (currentSticker != null) {
                        setCurrentSticker(null);
                    }
                    // Returning false leaves the rest of this gesture to the views below, after
                    // clearing any selection.
                    return false;
                }
                onSticker = true;
                // This must be computed before currentSticker is reassigned below; otherwise it
                // would always be true.
                wasCurrent = sticker == currentSticker;
                // The touched sticker comes to the top.
                stickers.remove(sticker);
                stickers.add(sticker);
                currentSticker = sticker;
                downMatrix.set(sticker.getMatrix());
                mode = MODE_DRAG;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch only starts from a drag with exactly two fingers down, so a third finger
                // is ignored. moved is set so that a pinch never counts as a click.
                if (currentSticker != null && mode == MODE_DRAG && event.getPointerCount() == 2) {
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Taking a new snapshot here lets the pinch start from wherever the drag left
                    // the sticker.
                    downMatrix.set(currentSticker.getMatrix());
                    mode = MODE_ZOOM;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The translation is measured from the down point, so the first move after passing
                // the slop includes the distance covered inside it, and the sticker catches up to
                // the finger.
                if (!moved && distance(downX, downY, event.getX(), event.getY()) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_ICON) {
                    activeHandler.onTouchMove(this, event);
                } else if (mode == MODE_DRAG && moved) {
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && oldDistance > 0) {
                    float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance;
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    // The pivot stays at the starting midpoint, so the sticker does not follow a
                    // midpoint that moves during the pinch.
                    matrix.postRotate(rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation, midX, midY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch; the sticker stays where it is.
                if (mode == MODE_ZOOM) {
                    // With the mode set to NONE, moves of the finger still down are ignored until
                    // a new touch begins.
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_ICON) {
                    activeHandler.onTouchUp(this, event);
                } else if (onSticker && currentSticker != null && stickerListener != null) {
                    // A click needs both no movement and a sticker that was already selected; the
                    // first tap on a sticker only selects it.
                    if (!moved && wasCurrent) {
                        stickerListener.onStickerClicked(currentSticker);
                    }
                    stickerListener.onStickerTouchUp(currentSticker);
                }
                mode = MODE_NONE;
                activeHandler = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                activeHandler = null;
                return true;
        }
        // Actions not handled above fall back to the default View handling.
        return super.onTouchEvent(event);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Returns an angle in degrees from atan2. A difference of two such angles can exceed 180, but
     * rotating by it gives the same result as the equivalent angle within 360 degrees.
     */
    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
