/*
 * Draws a circle by passing every argument straight to Canvas.drawCircle.
 */
package com.prisario.photoeditor.myview.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawUtil {

    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
