package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its drawable in the centre and lets the user zoom it by pinch or double tap
 * and pan it while zoomed. Drawables set by Glide or setImageResource work the same way. A single
 * tap is reported as a click.
 */
public class ScaleImageView extends AppCompatImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = 3f;
    private boolean zoomEnabled = true;
    private int rotation;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomEnabled) {
                    return false;
                }
                // Double tap zooms in to half way to the maximum, or back to the fitted size.
                if (getScale() > 1.01f) {
                    resetScaleAndCenter();
                } else {
                    zoomBy(Math.max(1f, (1f + maxScale) / 2f), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomEnabled && getScale() > 1.01f) {
                    boolean moved = panBy(-dx, -dy);
                    // At a horizontal edge the pager may take the drag and turn the page.
                    allowParentIntercept(!moved && Math.abs(dx) > Math.abs(dy));
                }
                return true;
            }
        });
    }

    public void setImage(ImageSource source, int rotation) {
        Drawable old = getDrawable();
        // The same bitmap with the same rotation, as delivered again on a rebind, keeps the zoom.
        boolean same = old instanceof BitmapDrawable && ((BitmapDrawable) old).getBitmap() == source.getBitmap()
                && this.rotation == rotation;
        this.rotation = rotation;
        if (!same) {
            setImageBitmap(source.getBitmap());
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            resetScaleAndCenter();
        }
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public boolean isReady() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    public void resetScaleAndCenter() {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Guard for the call made by the super constructor, before the matrices exist.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While zoomed the drag belongs to the image, not to the pager.
            allowParentIntercept(!(zoomEnabled && getScale() > 1.01f));
        }
        if (zoomEnabled && isReady()) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                allowParentIntercept(false);
            }
        }
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(maxScale, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        panBy(0, 0);
    }

    /**
     * Moves the zoomed image, keeping it over the view; returns whether it moved sideways.
     */
    private boolean panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        RectF rect = getDisplayRect();
        float fixX = 0;
        float fixY = 0;
        int width = getWidth();
        int height = getHeight();
        // A side smaller than the view is centred; a larger one may not leave a gap at its edges.
        if (rect.width() <= width) {
            fixX = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            fixX = -rect.left;
        } else if (rect.right < width) {
            fixX = width - rect.right;
        }
        if (rect.height() <= height) {
            fixY = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            fixY = -rect.top;
        } else if (rect.bottom < height) {
            fixY = height - rect.bottom;
        }
        zoomMatrix.postTranslate(fixX, fixY);
        applyMatrix();
        return dx != 0 && Math.abs(dx + fixX) > 0.5f;
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            displayRect.setEmpty();
        } else {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            drawMatrix.mapRect(displayRect);
        }
        return displayRect;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        if (isReady() && getWidth() > 0 && getHeight() > 0) {
            Drawable drawable = getDrawable();
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
