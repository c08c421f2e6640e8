package com.prisario.photoeditor.myview.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Something drawn on a StickerView. Its own coordinates run from (0, 0) to (getWidth(),
 * getHeight()); the matrix places it on the view, so moving, scaling and rotating only change the
 * matrix.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The four corners on the view, in the order top left, top right, bottom left, bottom right, as
     * x, y pairs.
     */
    public float[] getMappedCorners() {
        float[] points = new float[]{0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public float[] getMappedCenter() {
        float[] point = new float[]{getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /**
     * Whether the view point lies on the sticker, rotation included.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
