package app.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds the texture brush's picture, a frosted copy of an image, and keeps the last one made:
 * asked again for the same image and settings it returns that one, until release() frees it.
 */
public class ImageCache {

    private Bitmap source;
    private int radius;
    private int sampling;
    private Bitmap texture;

    public ImageCache(Context context) {
    }

    /**
     * The image is shrunk by sampling, blurred with a box of the given radius (twice, each way),
     * and stretched back, so the result lines up pixel for pixel with the image.
     */
    public synchronized Bitmap createTexture(Bitmap bitmap, int radius, int sampling) {
        if (texture != null && !texture.isRecycled() && source == bitmap && this.radius == radius
                && this.sampling == sampling) {
            return texture;
        }
        int width = Math.max(1, bitmap.getWidth() / sampling);
        int height = Math.max(1, bitmap.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != bitmap) {
            small.recycle();
        }
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        release();
        this.source = bitmap;
        this.radius = radius;
        this.sampling = sampling;
        this.texture = result;
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along rows (horizontal) or columns;
     * pixels past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int count = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
                int p = in[start + Math.max(i - radius, 0) * step];
                int q = in[start + Math.min(i + radius + 1, length - 1) * step];
                a += (q >>> 24) - (p >>> 24);
                r += ((q >> 16) & 0xff) - ((p >> 16) & 0xff);
                g += ((q >> 8) & 0xff) - ((p >> 8) & 0xff);
                b += (q & 0xff) - (p & 0xff);
            }
        }
    }

    public synchronized void release() {
        if (texture != null && !texture.isRecycled()) {
            texture.recycle();
        }
        texture = null;
        source = null;
    }
}
