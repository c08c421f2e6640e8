/*
 * Declares what one drawn element provides: a brush, a shape controller and its drawing surface, a
 * position with scale and rotation, visibility, and drawing onto a canvas.
 */
package com.prisario.photoeditor.myview.doodle.item;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * One thing drawn on the picture, in the picture's pixels.
 */
public interface Item {

    Brush getBrush();

    void setBrush(Brush brush);

    ItemController getController();

    BrushOptions getDoodle();

    PointF getLocation();

    void moveTo(float x, float y);

    float getX();

    float getY();

    float getScale();

    void setScale(float scale);

    float getRotation();

    void setRotation(float rotation);

    boolean isVisible();

    void pauseRefresh();

    void resumeRefresh();

    void draw(Canvas canvas);
}
