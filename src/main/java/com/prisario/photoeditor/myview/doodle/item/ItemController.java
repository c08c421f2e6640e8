package com.prisario.photoeditor.myview.doodle.item;

import android.graphics.Path;

/**
 * The shape of a stroke: updates its path as the finger moves from (lastX, lastY) to (x, y), the
 * stroke having started at (startX, startY).
 */
public interface ItemController {

    void updatePath(Path path, float startX, float startY, float lastX, float lastY, float x, float y, float size);
}
