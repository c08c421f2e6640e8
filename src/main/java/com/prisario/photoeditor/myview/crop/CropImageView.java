/*
 * A crop editor view: the picture is fitted inside a margin, and a crop rectangle kept in picture
 * pixels is drawn over it with the outside dimmed. Touches are mapped back through the scale and
 * offsets from updateScale, then either move the rectangle, clamped to the picture, or drag one
 * corner against a fixed anchor in resizeTo. Setting, rotating or flipping the picture goes
 * through onBitmapChanged, which recentres the rectangle before refitting the scale. Size changes
 * go to the size listener, and crop() hands the cut bitmap to the crop listener. crop,
 * setCropSize, the transforms and the minimum-size getters read the picture, so one must be set
 * before them.
 */
package com.prisario.photoeditor.myview.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it, keeping the aspect ratio when that is fixed. Rotate and flip
 * turn the picture itself and reset the window. Sizes are in picture pixels.
 */
public class CropImageView extends View {

    public interface OnCropListener {
        void onCropFinished(CropImageView view, CropResult result);
    }

    public interface OnCropSizeListener {
        void onSizeChanged(int width, int height);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Smallest side a corner drag can shrink the window to; the getters cap it at the picture's
     * own side, so a 30-pixel-wide picture allows 30.
     */
    private static final int MIN_CROP_SIZE = 50;

    private Bitmap bitmap;
    /**
     * Held in picture pixels, not view pixels; onDraw and onTouchEvent convert through scale and
     * the offsets.
     */
    private final RectF cropRect = new RectF();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnCropListener cropListener;
    private OnCropSizeListener cropSizeListener;

    // Picture to view: scale, then move by the offsets.
    private float scale = 1;
    private float offsetX;
    private float offsetY;
    private final float margin;
    /**
     * Grab distance, 24dp on screen, within which a press counts as near an edge; onTouchEvent
     * divides it by scale to get picture pixels.
     */
    private final float handleRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();

    /**
     * At most one of moving and resizing is set per gesture; ACTION_DOWN chooses, and UP or CANCEL
     * clears both.
     */
    private boolean moving;
    private boolean resizing;
    // While resizing, the corner that stays put and the directions the dragged corner lies in.
    private float anchorX;
    private float anchorY;
    private int directionX;
    private int directionY;
    /**
     * Previous touch point in picture pixels, so a move shifts the window by the step since the
     * last event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        margin = 16 * density;
        handleRadius = 24 * density;
    }

    public void setOnCropListener(OnCropListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setOnCropSizeListener(OnCropSizeListener cropSizeListener) {
        this.cropSizeListener = cropSizeListener;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        onBitmapChanged();
    }

    public void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transformBitmap(matrix);
    }

    public void flipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transformBitmap(matrix);
    }

    public void flipVertical() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transformBitmap(matrix);
    }

    private void transformBitmap(Matrix matrix) {
        // createBitmap applies the turn or flip and sizes the new bitmap to its bounds, so a
        // 90-degree turn of a 400x300 picture gives 300x400; the window is then reset because its
        // old coordinates no longer match.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        onBitmapChanged();
    }

    private void onBitmapChanged() {
        // The window depends only on the bitmap, so it is reset even when updateScale returns
        // early before layout; onSizeChanged fits the scale later.
        resetCropRect();
        updateScale();
        invalidate();
    }

    public boolean isFixedAspectRatio() {
        return fixedAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /**
     * With a fixed ratio, a window already of this ratio (to the pixel) is kept; any other becomes
     * the largest window of the ratio, centred.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // Compares the current width with the width the ratio gives for the current height: a
        // 300x200 window at 3:2 gives 300 - 300 = 0 and is kept, while at 4:3 it gives 300 -
        // 266.7, so the window is reset. Without a fixed ratio only the stored values change.
        if (fixedAspectRatio && Math.abs(cropRect.width() - cropRect.height() * aspectRatioX / aspectRatioY) >= 1) {
            resetCropRect();
            invalidate();
        }
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public int getMinCropWidth() {
        return Math.min(MIN_CROP_SIZE, bitmap.getWidth());
    }

    public int getMinCropHeight() {
        return Math.min(MIN_CROP_SIZE, bitmap.getHeight());
    }

    /**
     * Sets the window to width x height around its centre, moved back inside the picture where
     * needed.
     */
    public void setCropSize(int width, int height) {
        // Sizes larger than the picture are cut to it first, so the clamp ranges below never go
        // negative.
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        // Keeps the old centre where it fits: a 200-wide window centred at x=50 would start at
        // -50, so it is clamped to 0.
        float left = clamp(cropRect.centerX() - width / 2f, 0, bitmap.getWidth() - width);
        float top = clamp(cropRect.centerY() - height / 2f, 0, bitmap.getHeight() - height);
        cropRect.set(left, top, left + width, top + height);
        notifyCropSize();
        invalidate();
    }

    /**
     * Cuts the window out of the picture as turned, and hands it to the crop listener.
     */
    public void crop() {
        int left = Math.round(cropRect.left);
        int top = Math.round(cropRect.top);
        // Rounding can push the right or bottom edge past the picture, so each side is cut to what
        // remains after left or top: left 99.5 rounds to 100 and width 900.5 to 901, which in a
        // 1000-wide picture is cut to 900.
        int width = Math.min(Math.round(cropRect.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(cropRect.height()), bitmap.getHeight() - top);
        Bitmap result = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (cropListener != null) {
            cropListener.onCropFinished(this, new CropResult(result));
        }
    }

    private void resetCropRect() {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // Without a fixed ratio the window covers the whole picture; with one the longer side
            // is shortened: a 1000x500 picture at 1:1 has ratio 2 > 1, so width becomes 500 and
            // left 250.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        notifyCropSize();
    }

    private void notifyCropSize() {
        if (cropSizeListener != null) {
            cropSizeListener.onSizeChanged(Math.round(cropRect.width()), Math.round(cropRect.height()));
        }
    }

    private void updateScale() {
        // Without a picture or before layout there is nothing to fit; onSizeChanged calls this
        // again once the view has a size.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Fits the whole picture inside the view less the margin on each side, by the tighter
        // axis: a 1080x1500 view, a 48-pixel margin and a 2000x1000 picture give min(984/2000,
        // 1404/1000) = 0.492, then offsetX 48 and offsetY (1500 - 492) / 2 = 504.
        scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        // The same transform as a matrix for drawing the bitmap; the window's corners are mapped
        // by hand with scale and the offsets.
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(offsetX, offsetY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
        float left = offsetX + cropRect.left * scale;
        float top = offsetY + cropRect.top * scale;
        float right = offsetX + cropRect.right * scale;
        float bottom = offsetY + cropRect.bottom * scale;
        // Dims the picture outside the window.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands, full width above and below the window, then left and right of it between top
        // and bottom, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, getWidth(), bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        float dot = 4 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(left, top, dot, paint);
        canvas.drawCircle(right, top, dot, paint);
        canvas.drawCircle(left, bottom, dot, paint);
        canvas.drawCircle(right, bottom, dot, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Touch points become picture pixels so they compare directly with cropRect.
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab distance is fixed on screen, so with the picture drawn at scale 0.5 it
                // spans twice as many picture pixels.
                float radius = handleRadius / scale;
                boolean nearLeft = Math.abs(x - cropRect.left) < radius;
                // Left wins over right and top over bottom, so on a window narrower than two radii
                // a press near both picks the left or top edge.
                boolean nearRight = !nearLeft && Math.abs(x - cropRect.right) < radius;
                boolean nearTop = Math.abs(y - cropRect.top) < radius;
                boolean nearBottom = !nearTop && Math.abs(y - cropRect.bottom) < radius;
                // Only a corner, near one vertical and one horizontal edge, resizes; elsewhere
                // inside the window the press moves it, and outside it is refused, so the rest of
                // that gesture is not delivered here.
                resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                moving = !resizing && cropRect.contains(x, y);
                if (resizing) {
                    // The corner opposite the grabbed one stays fixed; grabbing the top-left gives
                    // directions -1, -1 and anchors the bottom-right.
                    anchorX = nearLeft ? cropRect.right : cropRect.left;
                    anchorY = nearTop ? cropRect.bottom : cropRect.top;
                    directionX = nearLeft ? -1 : 1;
                    directionY = nearTop ? -1 : 1;
                }
                lastX = x;
                lastY = y;
                return resizing || moving;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    // The step is cut so the window stops at the picture's edge: with left at 10,
                    // a step of -30 becomes -10.
                    float dx = clamp(x - lastX, -cropRect.left, bitmap.getWidth() - cropRect.right);
                    float dy = clamp(y - lastY, -cropRect.top, bitmap.getHeight() - cropRect.bottom);
                    cropRect.offset(dx, dy);
                    invalidate();
                } else if (resizing) {
                    resizeTo(x, y);
                    // Only resizing reports a size, since a move keeps width and height.
                    notifyCropSize();
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                resizing = false;
                return true;
        }
        return true;
    }

    /**
     * Puts the dragged corner at (x, y), kept inside the picture and at least the minimum size;
     * with a fixed ratio the height follows the width, unless that runs out of room.
     */
    private void resizeTo(float x, float y) {
        // Room from the anchor to the picture edge on the dragged side: anchorX itself when
        // dragging left, the rest of the width when dragging right.
        float maxWidth = directionX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = directionY < 0 ? anchorY : bitmap.getHeight() - anchorY;
        // The distance past the anchor, made positive by the direction; dragging across the anchor
        // gives a negative value that the minimum lifts back up, so the corner never flips sides.
        float width = clamp((x - anchorX) * directionX, getMinCropWidth(), maxWidth);
        float height = clamp((y - anchorY) * directionY, getMinCropHeight(), maxHeight);
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // Height follows width; if that exceeds the room, height is capped and width
            // recomputed: at 16:9, width 800 gives height 450, and with only 300 of room height
            // becomes 300 and width 533.3.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        // The window is rebuilt from the anchor, extending away from it in the drag direction.
        float left = directionX < 0 ? anchorX - width : anchorX;
        float top = directionY < 0 ? anchorY - height : anchorY;
        cropRect.set(left, top, left + width, top + height);
    }

    private static float clamp(float value, float min, float max) {
        // If min is above max the result is min.
        return Math.max(min, Math.min(max, value));
    }
}
