package com.prisario.photoeditor.myview.doodle.item;

import android.graphics.Paint;

/**
 * What a stroke is painted with: a colour or a bitmap. Each stroke keeps its own copy.
 */
public interface Brush {

    Brush copy();

    void applyTo(Item item, Paint paint);
}
