/*
 * Glide keys its caches on equals, hashCode and updateDiskCacheKey, and all three read the same
 * radius and size, so requests with equal settings share cached results. transform shrinks the
 * image before blurring, which keeps the per-pixel work in proportion to the small image. Each
 * round runs a row pass from pixels into buffer and a column pass back into pixels, so the final
 * result always ends up in pixels.
 */
package app.util.blur;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation for a blurred background: the image is scaled so its longer side is at most
 * size pixels, then blurred with a box blur of the given radius (three passes, close to a
 * Gaussian). A radius below 1 leaves the scaled image sharp.
 */
public class BlurParams extends BitmapTransformation {
    /**
     * Fed into both the hash and the disk cache key, so this transformation's entries stay apart
     * from other transformations that carry equal numbers.
     */
    private static final String ID = "app.util.blur.BlurParams";

    private final float radius;
    private final int size;

    public BlurParams(float radius, int size) {
        this.radius = radius;
        this.size = size;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Only ever shrinks: 2000x1000 with size 500 gives scale 0.25 and 500x250, a 300x200 image
        // keeps scale 1, and a size of 0 or less skips scaling.
        float scale = size > 0 ? Math.min(1f, (float) size / Math.max(width, height)) : 1f;
        // The floor of 1 keeps a side from rounding to 0, as 5000x2 with size 500 would otherwise
        // give a height of 0.2.
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, w, h, true);
        // When no scaling is needed, createScaledBitmap can hand back the input itself, which
        // Glide owns, so the pixels are written to a mutable copy instead.
        Bitmap result = scaled == toTransform ? scaled.copy(Bitmap.Config.ARGB_8888, true) : scaled;
        int r = Math.round(radius);
        if (r < 1) {
            return result;
        }
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        // setPixels works only on a mutable bitmap.
        if (!result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One pass of a running-sum box blur along rows (horizontal) or columns, with edge pixels
     * repeated past the border.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // Primes the window for the first output pixel; with r = 2 it adds in[0] three times,
            // then in[1] and in[2].
            for (int i = -r; i <= r; i++) {
                int c = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                // Slides the window by one pixel: the value leaving at i - r, clamped to index 0,
                // is taken out, and the one entering at i + r + 1, clamped to the last index, is
                // added.
                int cOut = in[start + Math.max(i - r, 0) * step];
                int cIn = in[start + Math.min(i + r + 1, length - 1) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                green += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                blue += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurParams && ((BlurParams) o).radius == radius && ((BlurParams) o).size == size;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius) * 17 + size;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes hold the 4-byte float radius followed by the 4-byte int size.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putInt(size).array());
    }
}
