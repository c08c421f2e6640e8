/*
 * Glide transformation that rounds bitmap corners by a fixed pixel radius; equals, hashCode and
 * the disk cache key all derive from that radius alone, so instances with equal radii reuse each
 * other's cached results.
 */
package app.photo.editor.util.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners of the loaded bitmap with the given radius in pixels.
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private final int radius;

    public RoundedCornerTransform(float radius) {
        // The float is rounded to whole pixels: 7.6 and 8.4 both give 8, and so give equal
        // transforms.
        this.radius = Math.round(radius);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The target size is ignored; only the corners change.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes());
    }

    private String getCacheKey() {
        // Radius 8 gives the key RoundedCornerTransform8.
        return "RoundedCornerTransform" + radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }
}
