/*
 * Rotates bitmaps for Glide and makes the rotation part of the disk cache key.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {
    private float degrees = 0;

    /**
     * Package-private, so only classes in app.image, such as ImageLoader, can create it.
     */
    RotateTransformation(float degrees) {
        this.degrees = degrees;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text includes the degrees, so the same file rotated by different amounts is
        // cached separately.
        messageDigest.update(getCacheKey().getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The output size comes from the source bitmap and the matrix, not from outWidth or
        // outHeight; a 90 degree turn swaps width and height. The final true filters the rotated
        // pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), m, true);
    }

    public String getCacheKey() {
        // The float is printed in full, so 90 degrees gives "rotate90.0".
        return "rotate" + degrees;
    }

}
