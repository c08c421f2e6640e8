/*
 * Scales a bitmap uniformly to cover a target box, matching one side exactly and overflowing the
 * other; null gives null.
 */
package com.prisario.photoeditor.myview.mirror.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        final float scale;
        // A wider bitmap is scaled by height: 1200 by 800 into 300 by 900 uses 900/800 = 1.125,
        // giving 1350 by 900.
        if ((float) w / h > (float) targetWidth / targetHeight) {
            scale = (float) targetHeight / h;
        } else {
            scale = (float) targetWidth / w;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
