/*
 * A draggable handle with three coordinate pairs: previous, target (x, y), and current. Only the
 * current pair is used for hit testing and drawing. moveTo records the current position as
 * previous and sets a new target, while setCurrentPoint moves the drawn position. draw paints a
 * dark translucent ring, a thin white ring and a translucent fill whose colour shows the highlight
 * flag.
 */
package com.prisario.photoeditor.myview.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 涂鸦的点
 */
public class DoodlePoint {

    // 之前的
    private float prevX;
    private float prevY;
    // 初始的
    private float x;
    private float y;
    // 当前的
    private float currentX;
    private float currentY;
    // 是否可用
    private boolean enabled = true;
    // 是否高亮
    private boolean highlighted = false;
    // 画笔
    private Paint paint = new Paint();

    public DoodlePoint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * 点是否在当前位置的半径范围内
     */
    public boolean isHit(float x, float y, float inRadius) {
        // Compares squared distances, so no square root is needed, and the edge counts as a hit:
        // current (0,0), test (3,4) and radius 5 give 25 <= 25.
        return (currentX - x) * (currentX - x) + (currentY - y) * (currentY - y) <= inRadius * inRadius;
    }

    /**
     * Copies coordinates only; the copy has its own paint and starts enabled and unhighlighted.
     */
    public DoodlePoint copy() {
        DoodlePoint dst = new DoodlePoint();
        dst.prevX = prevX;
        dst.prevY = prevY;
        dst.x = x;
        dst.y = y;
        dst.currentX = currentX;
        dst.currentY = currentY;
        return dst;
    }

    public void draw(Canvas canvas, float radius) {

        // For radius 32: an 8px grey ring at radius 20, a 2px white ring at radius 17, and a fill
        // of radius 16.
        paint.setStrokeWidth(radius / 4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xaa666666);
        DrawUtil.drawCircle(canvas, currentX, currentY, radius / 2 + radius / 8, paint);

        paint.setStrokeWidth(radius / 16);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xaaffffff);
        DrawUtil.drawCircle(canvas, currentX, currentY, radius / 2 + radius / 32, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighted ? 0x44000088 : 0x44ff0000);
        DrawUtil.drawCircle(canvas, currentX, currentY, radius / 2, paint);
    }

    public float getPrevX() {
        return prevX;
    }

    public float getPrevY() {
        return prevY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Zeroes every coordinate and restores both flags to their defaults.
     */
    public void reset() {
        this.currentX = currentY = x = y = prevX = prevY = 0;
        this.enabled = true;
        this.highlighted = false;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void moveTo(float x, float y) {
        // The target moves, while currentX and currentY stay until setCurrentPoint is called.
        setPoints(x, y, currentX, currentY);
    }

    public void setPoints(float x, float y, float prevX, float prevY) {
        this.prevX = prevX;
        this.prevY = prevY;
        this.x = x;
        this.y = y;
    }

    public void setCurrentPoint(float currentX, float currentY) {
        this.currentX = currentX;
        this.currentY = currentY;
    }
}
