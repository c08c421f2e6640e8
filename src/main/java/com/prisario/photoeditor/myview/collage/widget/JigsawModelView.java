/*
 * A collage cell image view that crops its photo to fill the cell and, while selected or marked as
 * a drop target, strokes a 2dp frame in the SELECTED colour around its edge. The photo is held for
 * callers to read and swap through getPhoto and setPhoto; this view does not draw from it, so
 * swapping it does not change the image shown.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.res.ids.ColorIds;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.lb.library.DensityUtil;

/**
 * One cell of the collage, showing its photo centre-cropped. A selected cell, or the cell a photo
 * is being dragged onto, gets a frame.
 */
public class JigsawModelView extends AppCompatImageView {
    private final Paint framePaint = new Paint();
    private CollagePhoto photo;
    private boolean dropTarget;

    public JigsawModelView(Context context, CollagePhoto photo) {
        super(context);
        this.photo = photo;
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        framePaint.setColor(ContextCompat.getColor(context, ColorIds.SELECTED));
    }

    public CollagePhoto getPhoto() {
        return photo;
    }

    void setPhoto(CollagePhoto photo) {
        this.photo = photo;
    }

    void setDropTarget(boolean dropTarget) {
        this.dropTarget = dropTarget;
        // Redraws at once so the frame appears or vanishes as soon as the drop target changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected() || dropTarget) {
            // A stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // the whole frame inside the view instead of losing the outer half to clipping.
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }
}
