package com.prisario.photoeditor.myview.doodle.item;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The tool a stroke is drawn with. It adjusts the stroke's paint after the brush has set it, and
 * may draw a guide over the picture while the view is shown.
 */
public interface ItemSelector {

    ItemSelector copy();

    void applyPaint(Item item, Paint paint);

    void drawStroke(Canvas canvas, BrushOptions brushOptions);
}
