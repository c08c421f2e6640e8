package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds groups of look-alike photos. Each photo gets a 64-bit difference hash: the picture is
 * shrunk to 9x8 grey pixels and each bit tells whether a pixel is brighter than its right
 * neighbour. Photos whose hashes differ in at most MAX_DISTANCE bits, and whose average colours
 * differ by at most MAX_COLOUR_DIFFERENCE in each channel (flat pictures all hash alike), join the
 * group of the first such photo in list order. Runs on the caller's thread; cancel() may be called
 * from any thread.
 */
public class SimilarPhotoScanner {
    private static final int MAX_DISTANCE = 10;
    private static final int MAX_COLOUR_DIFFERENCE = 48;
    // Smallest side of the decoded bitmap before it is shrunk to 9x8
    private static final int DECODE_SIZE = 32;

    private volatile boolean cancelled;

    public interface ScanListener {
        // Photos hashed so far, out of total
        void onScanProgress(int progress, int total);

        // Share of the comparison stage done, 0-100
        void onPercentChanged(int percent);

        // Not called once the scan was cancelled
        void onScanComplete(List<ImageGroupEntity> groups);
    }

    public void cancel() {
        cancelled = true;
    }

    public void scan(Context context, List<ImageEntity> images, ScanListener listener) {
        int total = images.size();
        long[] hashes = new long[total];
        int[] colours = new int[total];
        boolean[] valid = new boolean[total];
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                return;
            }
            Bitmap bitmap = decode(images.get(i).getFilePath());
            if (bitmap != null) {
                int[] pixels = shrink(bitmap);
                hashes[i] = differenceHash(pixels);
                colours[i] = averageColour(pixels);
                valid[i] = true;
            }
            listener.onScanProgress(i + 1, total);
        }

        List<ImageGroupEntity> groups = new ArrayList<>();
        boolean[] grouped = new boolean[total];
        int lastPercent = -1;
        for (int i = 0; i < total; i++) {
            if (cancelled) {
                return;
            }
            if (valid[i] && !grouped[i]) {
                List<ImageEntity> members = new ArrayList<>();
                members.add(images.get(i));
                for (int j = i + 1; j < total; j++) {
                    if (valid[j] && !grouped[j] && Long.bitCount(hashes[i] ^ hashes[j]) <= MAX_DISTANCE
                            && closeColours(colours[i], colours[j])) {
                        grouped[j] = true;
                        members.add(images.get(j));
                    }
                }
                if (members.size() > 1) {
                    ImageGroupEntity group = new ImageGroupEntity();
                    group.setImages(members);
                    groups.add(group);
                }
            }
            int percent = (i + 1) * 100 / total;
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.onPercentChanged(percent);
            }
        }
        if (!cancelled) {
            listener.onScanComplete(groups);
        }
    }

    /**
     * Decodes at a reduced size, or returns null for files that are not pictures.
     */
    private static Bitmap decode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= DECODE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    // The picture shrunk to 9x8 pixels
    private static int[] shrink(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        int[] pixels = new int[9 * 8];
        small.getPixels(pixels, 0, 9, 0, 0, 9, 8);
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        return pixels;
    }

    private static int averageColour(int[] pixels) {
        int red = 0, green = 0, blue = 0;
        for (int p : pixels) {
            red += (p >> 16) & 0xFF;
            green += (p >> 8) & 0xFF;
            blue += p & 0xFF;
        }
        return Color.rgb(red / pixels.length, green / pixels.length, blue / pixels.length);
    }

    private static boolean closeColours(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= MAX_COLOUR_DIFFERENCE
                && Math.abs(Color.green(a) - Color.green(b)) <= MAX_COLOUR_DIFFERENCE
                && Math.abs(Color.blue(a) - Color.blue(b)) <= MAX_COLOUR_DIFFERENCE;
    }

    private static long differenceHash(int[] pixels) {
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
        }
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash <<= 1;
                if (grey[y * 9 + x] > grey[y * 9 + x + 1]) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }
}
