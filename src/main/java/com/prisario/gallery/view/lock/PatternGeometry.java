package com.prisario.gallery.view.lock;

/**
 * Distance and hit tests for the pattern grid.
 */
public class PatternGeometry {

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static boolean isInCircle(float centerX, float centerY, float radius, float x, float y) {
        return distance(centerX, centerY, x, y) <= radius;
    }
}
