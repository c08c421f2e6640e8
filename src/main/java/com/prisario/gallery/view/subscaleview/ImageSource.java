package com.prisario.gallery.view.subscaleview;

import android.graphics.Bitmap;

/**
 * Source of the image a ScaleImageView shows. A cached bitmap belongs to the loader's cache, so
 * the view never recycles it.
 */
public final class ImageSource {
    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource cachedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(bitmap);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
