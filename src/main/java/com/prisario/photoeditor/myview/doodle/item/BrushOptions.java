package com.prisario.photoeditor.myview.doodle.item;

import android.graphics.Bitmap;

/**
 * The drawing surface as the brushes and items see it. Sizes are in pixels of the picture.
 */
public interface BrushOptions {

    float getSize();

    void setSize(float size);

    /**
     * The picture being drawn on, without any stroke.
     */
    Bitmap getBitmap();

    void invalidate();
}
