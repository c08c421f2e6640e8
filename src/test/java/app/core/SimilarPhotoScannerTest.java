/*
 * Tests SimilarPhotoScanner with pictures drawn in code. The scanner is given a list of entries
 * and reports per-image progress, rising percentages and the final groups to a listener. The first
 * test checks which pictures group together despite differences in size, brightness and encoding.
 * The second cancels the scan from inside the first progress callback and checks that no groups
 * are reported.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.view.hd.gallery.TestMedia;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPhotoScannerTest {

    /**
     * A scene: a horizontal light-to-dark gradient with a dark block, or with mirrored set the same
     * mirrored; brightness shifts every pixel.
     */
    public static File scene(File dir, String name, int width, int height, boolean mirrored, int brightness) throws Exception {
        // Draws a horizontal gradient, adds a near-black block over the middle half of the height,
        // and saves it as JPEG at quality 85.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int light = Color.rgb(230, 200, 150);
        int dark = Color.rgb(40, 60, 90);
        Paint paint = new Paint();
        // Mirrored swaps the gradient's end colours, making a different picture rather than a
        // shifted copy.
        paint.setShader(new LinearGradient(0, 0, width, 0, mirrored ? dark : light, mirrored ? light : dark, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        Paint block = new Paint();
        block.setColor(Color.rgb(20, 20, 20));
        // The block spans a quarter of the width, starting at 15% across, or at 60% when mirrored,
        // so it lands on the mirrored side. At a width of 160 that is 24 to 64, or 96 to 136.
        float left = mirrored ? width * 0.6f : width * 0.15f;
        canvas.drawRect(left, height * 0.25f, left + width * 0.25f, height * 0.75f, block);
        if (brightness != 0) {
            Paint veil = new Paint();
            // A positive brightness lays white over the scene and a negative one black, with alpha
            // set to its absolute value; brightness 25 paints white at alpha 25 over every pixel.
            veil.setColor(Color.argb(Math.abs(brightness), brightness > 0 ? 255 : 0, brightness > 0 ? 255 : 0, brightness > 0 ? 255 : 0));
            canvas.drawRect(0, 0, width, height, veil);
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return file;
    }

    private static ImageEntity image(File file) {
        ImageEntity entity = new ImageEntity();
        entity.setFilePath(file.getPath());
        // Only the file path and a type of 1 are set; the scanner gets nothing else from these
        // entries.
        entity.setType(1);
        return entity;
    }

    private static List<String> names(ImageGroupEntity group) {
        List<String> names = new ArrayList<>();
        for (ImageEntity image : group.getImages()) {
            names.add(new File(image.getFilePath()).getName());
        }
        return names;
    }

    /**
     * Keeps each progress report as "n/total" and the groups it was handed. It fails the test if a
     * percent is not higher than the last one.
     */
    private static class Recorder implements SimilarPhotoScanner.ScanListener {
        final List<String> progress = new ArrayList<>();
        int lastPercent = -1;
        List<ImageGroupEntity> groups;

        @Override
        public void onScanProgress(int progress, int total) {
            this.progress.add(progress + "/" + total);
        }

        @Override
        public void onPercentChanged(int percent) {
            assertTrue(percent > lastPercent);
            lastPercent = percent;
        }

        @Override
        public void onScanComplete(List<ImageGroupEntity> groups) {
            this.groups = groups;
        }
    }

    @Test
    public void nearCopiesGroupAndDifferentPicturesDoNot() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "similar");
        List<ImageEntity> images = new ArrayList<>();
        images.add(image(scene(dir, "scene.jpg", 160, 120, false, 0)));
        images.add(image(scene(dir, "mirrored.jpg", 160, 120, true, 0)));
        images.add(image(scene(dir, "scene-large.jpg", 480, 360, false, 0)));
        images.add(image(TestMedia.picture(dir, "red.jpg", 160, 120, Color.RED)));
        images.add(image(scene(dir, "scene-brighter.jpg", 160, 120, false, 25)));
        images.add(image(TestMedia.picture(dir, "blue.jpg", 160, 120, Color.BLUE)));
        // missing.jpg is never written, so its entry points at a file that cannot be read.
        images.add(image(new File(dir, "missing.jpg")));
        images.add(image(scene(dir, "mirrored-darker.jpg", 200, 150, true, -25)));

        Recorder recorder = new Recorder();
        new SimilarPhotoScanner().scan(RuntimeEnvironment.getApplication(), images, recorder);

        // Progress is reported once per entry, including the missing one, from 1/8 to 8/8, and the
        // percent ends at 100.
        assertEquals("1/8", recorder.progress.get(0));
        assertEquals("8/8", recorder.progress.get(7));
        assertEquals(100, recorder.lastPercent);
        // Groups follow list order, the first picture of each leading its group; pictures with no
        // look-alike, the unreadable one and the flat red and blue ones stay out
        assertEquals(2, recorder.groups.size());
        assertEquals(Arrays.asList("scene.jpg", "scene-large.jpg", "scene-brighter.jpg"), names(recorder.groups.get(0)));
        assertEquals(Arrays.asList("mirrored.jpg", "mirrored-darker.jpg"), names(recorder.groups.get(1)));
    }

    @Test
    public void cancelledScanReportsNoGroups() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "similar");
        List<ImageEntity> images = new ArrayList<>();
        images.add(image(scene(dir, "a.jpg", 64, 48, false, 0)));
        images.add(image(scene(dir, "b.jpg", 64, 48, false, 0)));
        final SimilarPhotoScanner scanner = new SimilarPhotoScanner();
        // Cancelling during the first progress report must stop the scan before a second report
        // and before onScanComplete, which leaves groups null.
        Recorder recorder = new Recorder() {
            @Override
            public void onScanProgress(int progress, int total) {
                super.onScanProgress(progress, total);
                scanner.cancel();
            }
        };
        scanner.scan(RuntimeEnvironment.getApplication(), images, recorder);
        assertEquals(1, recorder.progress.size());
        assertNull(recorder.groups);
    }
}
