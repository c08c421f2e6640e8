/*
 * A single drawn stroke: the constructor stores the options it was started with and moves the path
 * to the first point. Each lineTo lets the shape controller extend or rebuild the path from the
 * start point, the previous point and the new one, then calls refresh. drawContent strokes the
 * path with a round-capped paint as wide as the size, adjusted by the brush and then by the tool.
 */
package com.prisario.photoeditor.myview.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.prisario.photoeditor.myview.doodle.item.Brush;
import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.ItemController;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;

/**
 * One stroke: its path in picture pixels, with the tool, shape, brush and size it was started
 * with.
 */
class StrokeItem extends BaseItem {

    private final Path path = new Path();
    private final Paint paint = new Paint();
    /**
     * The start point serves shapes rebuilt from it; lastX and lastY are the previous point, used
     * to smooth freehand lines.
     */
    private final float startX;
    private final float startY;
    private float lastX;
    private float lastY;

    StrokeItem(BrushOptions doodle, ItemSelector tool, ItemController shape, Brush brush, float size, float x, float y) {
        super(doodle, null);
        setSelector(tool);
        setController(shape);
        setBrush(brush);
        setSize(size);
        startX = lastX = x;
        startY = lastY = y;
        path.moveTo(x, y);
    }

    void lineTo(float x, float y) {
        getController().updatePath(path, startX, startY, lastX, lastY, x, y, getSize());
        lastX = x;
        lastY = y;
        refresh();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Reset on every draw, so settings applied by the brush or tool in one draw do not carry
        // into the next.
        paint.reset();
        paint.setAntiAlias(true);
        // Unfiltered, so a bitmap brush scaled up keeps hard pixel edges (the mosaic).
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(getSize());
        getBrush().applyTo(this, paint);
        // The tool adjusts the paint after the brush.
        getSelector().applyPaint(this, paint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void drawForeground(Canvas canvas) {
    }

    @Override
    protected void drawBackground(Canvas canvas) {
    }
}
