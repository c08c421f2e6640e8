package com.prisario.photoeditor.myview.doodle;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.Item;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;

/**
 * BRUSH paints with the stroke's brush. ERASER paints the untouched picture back, so it wipes
 * out earlier strokes under it.
 */
public enum Tool implements ItemSelector {
    BRUSH, ERASER;

    @Override
    public ItemSelector copy() {
        return this;
    }

    @Override
    public void applyPaint(Item item, Paint paint) {
        if (this == ERASER) {
            paint.setShader(new BitmapShader(item.getDoodle().getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void drawStroke(Canvas canvas, BrushOptions brushOptions) {
    }
}
