/*
 * Each test calls an ActivityLauncher method on a bare caller activity, takes the intent that
 * caller's shadow recorded, and builds the tool activity from it, so the tool gets exactly the
 * extras the launcher wrote. open then polls until the tool fragment has a view, the test clicks
 * inside that fragment and idles the main looper, and the file named by the result extra is
 * decoded and checked pixel by pixel. Checks compare colours within a tolerance rather than
 * exactly, so scaling or filtering may shift channels a little.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.myview.doodle.EditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.editor.brush.DrawToolsTest;
import app.util.ActivityLauncher;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-photo screens the collage opens (crop, mosaic), each started through ActivityLauncher
 * and answering with the path of the changed copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePhotoToolActivityTest {
    private Application app;
    private Activity caller;
    /**
     * Rewritten before every test, so neither test sees pixels changed by the other; both pass its
     * absolute path to the launcher.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set up only so that launcher calls made on it are recorded by its shadow as
        // started-for-result intents.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Left half red, right half blue, 640x480.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(320, 0, 640, 480, blue);
        picture = new File(TestMedia.folder(), "collage_photo.png");
        // The media folder may not exist yet, and FileOutputStream does not create parent folders.
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless and ignores the quality value, so the tool reads exactly red and
            // blue.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Gives background work up to 200 rounds of 20 ms (about 4 s); each round sleeps so worker
     * threads can run, then idles the main looper so results they posted are handled. The final
     * assertion fails the test if the condition never became true.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Null until the activity has attached its tool fragment to the container.
     */
    private static Fragment tool(PhotoEditorActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
    }

    private <T extends PhotoEditorActivity> T open(Class<T> type, ShadowActivity.IntentForResult started) throws Exception {
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // The tests call findViewById on the fragment's view, so waiting only for the fragment to
        // exist is not enough.
        idleUntil(() -> tool(activity) != null && tool(activity).getView() != null);
        return activity;
    }

    private static void assertColor(int expected, int actual) {
        // Each channel must differ by less than 24; the failure message is the actual colour in
        // hex. Example: 0xFFEE1010 against red differs by 17, 16 and 16 and passes.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void cropActivityCropsThePathAndReturnsTheCopysPath() throws Exception {
        ActivityLauncher.startCrop(caller, picture.getAbsolutePath(), 4);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        CropActivity crop = open(CropActivity.class, started);
        // A 1:1 ratio on 640x480 gives the 480x480 square checked below.
        tool(crop).requireView().findViewById(R.id.ratio_ig_1_1).performClick();
        tool(crop).requireView().findViewById(R.id.crop_confirm).performClick();
        // Runs whatever the confirm click posted to the main looper before the result is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("CROP_PATH");
        assertTrue(path.startsWith(CropActivity.CACHE_PATH));
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(480, result.getWidth());
        assertEquals(480, result.getHeight());
        // x=100 and x=380 fall on opposite sides of the red/blue edge whether the square starts at
        // x=0 (edge at 320) or is centred (edge at 240).
        assertColor(Color.RED, result.getPixel(100, 240));
        assertColor(Color.BLUE, result.getPixel(380, 240));

        // Back from the tool cancels.
        CropActivity again = open(CropActivity.class, started);
        tool(again).requireView().findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void mosaicActivityPaintsThePathAndReturnsTheCopysPath() throws Exception {
        ActivityLauncher.startMosaic(caller, picture.getAbsolutePath(), 5);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        MosaicActivity mosaic = open(MosaicActivity.class, started);
        EditorView paper = (EditorView) ((android.view.ViewGroup) tool(mosaic).requireView()
                .findViewById(R.id.brush_container)).getChildAt(0);
        // A horizontal stroke at y=240 from x=40 to x=600 crosses the colour edge at x=320.
        DrawToolsTest.drag(paper, 40, 240, 600, 240);
        tool(mosaic).requireView().findViewById(R.id.brush_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(mosaic.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
        String path = shadowOf(mosaic).getResultIntent().getStringExtra("MOSAIC_PATH");
        assertTrue(path.startsWith(MosaicActivity.CACHE_PATH));
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(640, result.getWidth());
        // Cells of 60 px: the cell across the red/blue edge (300-360) takes one colour.
        assertColor(result.getPixel(350, 240), result.getPixel(305, 240));
        // At y=100 the same two x positions keep their own colours, so the mosaic did not merge
        // the whole column of that cell.
        assertColor(Color.RED, result.getPixel(305, 100));
        assertColor(Color.BLUE, result.getPixel(350, 100));
    }
}
