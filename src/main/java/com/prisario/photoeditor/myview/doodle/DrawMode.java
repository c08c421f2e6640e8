package com.prisario.photoeditor.myview.doodle;

import android.graphics.Path;
import android.graphics.RectF;

import com.prisario.photoeditor.myview.doodle.item.ItemController;

/**
 * HAND_WRITE follows the finger; the others are rebuilt from the start point to the finger.
 */
public enum DrawMode implements ItemController {
    HAND_WRITE, LINE, HOLLOW_ROUND_RECT, HOLLOW_OVAL, ARROW;

    @Override
    public void updatePath(Path path, float startX, float startY, float lastX, float lastY, float x, float y, float size) {
        if (this == HAND_WRITE) {
            // Smooths the line through the midpoints of the touch points.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            return;
        }
        path.reset();
        RectF rect = new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        switch (this) {
            case LINE:
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                break;
            case HOLLOW_ROUND_RECT:
                path.addRoundRect(rect, size * 2, size * 2, Path.Direction.CW);
                break;
            case HOLLOW_OVAL:
                path.addOval(rect, Path.Direction.CW);
                break;
            case ARROW:
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                // Two barbs at 30 degrees either side of the shaft, pointing back from the tip.
                double angle = Math.atan2(y - startY, x - startX);
                float barb = size * 4;
                path.moveTo((float) (x - barb * Math.cos(angle - Math.PI / 6)), (float) (y - barb * Math.sin(angle - Math.PI / 6)));
                path.lineTo(x, y);
                path.lineTo((float) (x - barb * Math.cos(angle + Math.PI / 6)), (float) (y - barb * Math.sin(angle + Math.PI / 6)));
                break;
        }
    }
}
