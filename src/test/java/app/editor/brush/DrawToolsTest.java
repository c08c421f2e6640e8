/*
 * Drives the photo editor's drawing tools under Robolectric with real clicks and touch events,
 * then checks pixels of the bitmap the editor holds once a tool has applied. Each test starts with
 * openEditor, which writes a generated W×H picture as a PNG and waits until the editor has loaded
 * it. openTool then opens a tool fragment in the editor's tool container. stroke, drag and
 * dragCorner turn picture coordinates into view coordinates for the gestures. apply presses save
 * and polls until the tool has closed and the editor holds a new bitmap. Colours are compared with
 * a tolerance under 8 per channel.
 */
package app.editor.brush;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.SizeView;
import com.prisario.photoeditor.myview.doodle.EditorView;
import com.prisario.photoeditor.myview.mirror.MirrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's drawing tools (doodle, mosaic and pattern brush, crop, mirror), opened from the
 * editor's tool bar and applied; the picture the editor gets back is checked pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawToolsTest {
    /**
     * Every generated picture is W×H. stroke and dragCorner assume the view shows exactly this
     * size when they map picture points to screen points.
     */
    private static final int W = 640;
    private static final int H = 480;
    /**
     * Set by openEditor(Bitmap). openTool, currentTool and apply all read it, so a test must open
     * the editor before anything else.
     */
    private PhotoEditorActivity editor;

    /** Opens the editor on the picture (written as PNG, so its pixels stay exact). */
    private void openEditor(Bitmap picture) throws Exception {
        // A nanoTime suffix gives each call its own file, so no test reuses a picture written by
        // another.
        File file = new File(TestMedia.folder(), "draw" + System.nanoTime() + ".png");
        // The folder may not exist yet, and FileOutputStream fails on a missing parent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for lossless PNG, so the decoded pixels match the
            // bitmap's exactly.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = openEditor(file);
    }

    /** The editor opened on the file, once it has loaded the picture. */
    static PhotoEditorActivity openEditor(File file) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, with the file's Uri as the
        // intent data.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(file))).setup().get();
        // The picture loads asynchronously. The loop polls up to 100 times, 20 ms apart, and idles
        // the main looper each time so results posted back to the UI thread get delivered. If
        // loading never finishes, the editor comes back with a null bitmap and later assertions
        // fail.
        for (int i = 0; i < 100 && editor.getCurrentBitmap() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return editor;
    }

    private View openTool(int button) {
        editor.findViewById(button).performClick();
        // Idling lets the fragment transaction started by the click commit before the container is
        // queried.
        shadowOf(getMainLooper()).idle();
        // requireView throws when no fragment, or no view, is in the container. A button that does
        // not open a tool therefore fails here.
        return currentTool().requireView();
    }

    private Fragment currentTool() {
        // Null once the tool has removed itself. apply uses that as its sign that the tool has
        // closed.
        return editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
    }

    /** Runs the tool's apply, waiting for background work, until the tool has closed. */
    private Bitmap apply(View button) throws Exception {
        // Kept by reference, so the loop below notices when the editor swaps in another bitmap
        // object.
        Bitmap before = editor.getCurrentBitmap();
        button.performClick();
        // Waits up to 200 × 20 ms for both the fragment to leave and the bitmap to change, idling
        // the looper so background results get delivered.
        for (int i = 0; i < 200 && (currentTool() != null || editor.getCurrentBitmap() == before); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // If the wait ran out, the assertion on whichever condition is still unmet fails the test.
        assertNull(currentTool());
        assertNotSame(before, editor.getCurrentBitmap());
        return editor.getCurrentBitmap();
    }

    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Left half red, right half blue. */
    static Bitmap halves() {
        // The rectangle starts at x = 320, so columns 0–319 stay red and 320–639 turn blue.
        Bitmap bitmap = solid(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(W / 2f, 0, W, H, blue);
        return bitmap;
    }

    /** A finger drawn through the picture points (x0, y0, x1, y1, ...) on a view showing it fitted. */
    public static void stroke(View view, float... points) {
        // The picture is fitted inside the view at the smaller of the two scale ratios and
        // centred. For a 400×240 view, fit = min(0.625, 0.5) = 0.5, and offsetX = (400 − 320) / 2
        // = 40.
        float fit = Math.min((float) view.getWidth() / W, (float) view.getHeight() / H);
        float offsetX = (view.getWidth() - W * fit) / 2;
        float offsetY = (view.getHeight() - H * fit) / 2;
        // Every event of the gesture shares one downTime, so the view sees a single touch
        // sequence.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // Points come in x, y pairs. The first pair is ACTION_DOWN and the rest are
            // ACTION_MOVE. A single pair, as in the tap test, gives just DOWN and then UP at that
            // point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(view, down, action, offsetX + points[i] * fit, offsetY + points[i + 1] * fit);
        }
        // UP repeats the last point, so the stroke ends where the final MOVE left it.
        send(view, down, MotionEvent.ACTION_UP, offsetX + points[points.length - 2] * fit,
                offsetY + points[points.length - 1] * fit);
    }

    /** A straight drag in steps, so a hand-written stroke reaches its end. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        // The 22 floats hold 11 points: both ends plus nine evenly spaced steps. Dragging x from
        // 100 to 500 visits 100, 140, …, 500.
        float[] points = new float[22];
        for (int i = 0; i <= 10; i++) {
            points[2 * i] = x0 + (x1 - x0) * i / 10;
            points[2 * i + 1] = y0 + (y1 - y0) * i / 10;
        }
        stroke(view, points);
    }

    private static void send(View view, long down, int action, float x, float y) {
        // The event time is taken fresh while downTime stays fixed, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is handed back to MotionEvent's pool once dispatch has returned.
        event.recycle();
    }

    static <T extends View> T child(ViewGroup group, Class<T> type) {
        // Looks only at direct children and returns the first instance of the type. If there is
        // none, it throws AssertionError instead of returning null.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void assertColor(int expected, int actual) {
        // Alpha is ignored, and each RGB channel may differ by at most 7. For example, 0xFF0000
        // against 0xF90000 differs by 6 in red and passes.
        assertTrue("expected " + Integer.toHexString(expected) + " was " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /** A size button: a collapsed row is first expanded by a tap, as a user does. */
    private void pickSize(SizeView sizeView, int index) {
        // When isAnimating reports true, a first click on the same button, plus a second of looper
        // time, comes before the click that picks the size.
        if (sizeView.isAnimating()) {
            sizeView.getChildAt(index).performClick();
            // idleFor moves the looper clock forward by a second, so delayed tasks due in that
            // time run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        sizeView.getChildAt(index).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void doodlePenColourSizesShapesEraserUndoRedoApply() throws Exception {
        // A white picture makes any drawn pixel stand out against the background.
        openEditor(solid(Color.WHITE));
        View tool = openTool(R.id.tool_doodle);
        EditorView paper = child(tool.findViewById(R.id.paint_container), EditorView.class);
        View undo = tool.findViewById(R.id.undo);
        View redo = tool.findViewById(R.id.redo);
        // Nothing has been drawn yet, so there is nothing to undo.
        assertFalse(undo.isEnabled());
        // Before a colour is picked, the pen draws in the swatch shown selected (8).
        drag(paper, 400, 460, 600, 460);
        int selected = editor.getResources().getIntArray(R.array.brush_colors)[8];
        // Colour 3 of the swatches.
        int cyan = editor.getResources().getIntArray(R.array.brush_colors)[3];
        RecyclerView colours = tool.findViewById(R.id.color_list);
        // Scrolling first and idling lays out position 3, so findViewHolderForAdapterPosition
        // finds its holder instead of null.
        colours.scrollToPosition(3);
        shadowOf(getMainLooper()).idle();
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        SizeView sizes = tool.findViewById(R.id.size_view);

        // Pen, thin (size 2 dp) at y 30 and thick (7 dp) at y 60; the picture is shown at half size,
        // so a dp is 2 picture pixels.
        pickSize(sizes, 0);
        // A 2 dp pen is 4 picture pixels wide, so this stroke covers about y 28–32.
        drag(paper, 100, 30, 500, 30);
        pickSize(sizes, 2);
        // A 7 dp pen is 14 pixels wide, so this stroke covers about y 73–87.
        drag(paper, 100, 80, 500, 80);
        assertTrue(undo.isEnabled());
        tool.findViewById(R.id.tool_line).performClick();
        stroke(paper, 100, 140, 300, 140, 500, 140);
        tool.findViewById(R.id.tool_round_rect).performClick();
        stroke(paper, 100, 200, 200, 300, 300, 360);
        tool.findViewById(R.id.tool_oval).performClick();
        stroke(paper, 360, 200, 480, 300, 600, 360);
        tool.findViewById(R.id.tool_arrow).performClick();
        stroke(paper, 50, 430, 200, 430, 300, 430);
        // The eraser wipes the middle of the thick stroke; undo brings it back, redo wipes it again.
        tool.findViewById(R.id.tool_eraser).performClick();
        drag(paper, 260, 80, 340, 80);
        // Undo takes back the eraser stroke, which enables redo. Redo then puts the eraser back,
        // and with nothing left to redo the button turns off.
        undo.performClick();
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertFalse(redo.isEnabled());

        // Apply must hand back a new bitmap of the same 640×480 size.
        Bitmap result = apply(tool.findViewById(R.id.save));
        assertEquals(W, result.getWidth());
        assertColor(cyan, result.getPixel(300, 30));
        // y 34 lies just outside the 4-pixel thin stroke around y 30.
        assertColor(Color.WHITE, result.getPixel(300, 34));
        // The stroke drawn before any swatch was clicked has the colour of swatch 8.
        assertColor(selected, result.getPixel(500, 460));
        assertColor(cyan, result.getPixel(150, 80));
        // y 86 is still inside the 14-pixel thick stroke around y 80.
        assertColor(cyan, result.getPixel(150, 86));
        // x 300 lies in the 260–340 span the eraser wiped after redo.
        assertColor(Color.WHITE, result.getPixel(300, 80));
        assertColor(cyan, result.getPixel(300, 140));
        // Round rectangle and oval are outlines.
        assertColor(cyan, result.getPixel(200, 200));
        assertColor(Color.WHITE, result.getPixel(200, 280));
        assertColor(cyan, result.getPixel(480, 200));
        assertColor(Color.WHITE, result.getPixel(480, 280));
        // (364, 204) is near the corner of the oval's box, outside the curve, so it stays white.
        assertColor(Color.WHITE, result.getPixel(364, 204));
        // The arrow's shaft and one barb, 30 degrees up from the tip.
        assertColor(cyan, result.getPixel(150, 430));
        // The tip is at (300, 430). (283, 420) lies 17 left and 10 up from it, an angle of about
        // 30 degrees.
        assertColor(cyan, result.getPixel(283, 420));
        // (200, 400) is above the shaft and away from both barbs.
        assertColor(Color.WHITE, result.getPixel(200, 400));
    }

    /** Red rises from 0 at the left edge to 255 at the right; green and blue stay 0. */
    static Bitmap gradient() {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                // Integer division gives red 0 at x = 0, 127 at x = 320 (81600 / 639), and 255 at
                // x = 639.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / (W - 1), 0, 0));
            }
        }
        return bitmap;
    }

    @Test
    public void mosaicPixelatesPatternTilesEraserSizeUndoRedoApply() throws Exception {
        openEditor(gradient());
        View tool = openTool(R.id.tool_mosaic);
        EditorView paper = child(tool.findViewById(R.id.brush_container), EditorView.class);
        // Size: a drag on the bar sets the brush from 10 to 60 dp (2 picture pixels each here).
        SeekBar bar = tool.findViewById(R.id.brush_size_seekbar);
        long down = SystemClock.uptimeMillis();
        // This presses the middle of the bar and drags to its last pixel, so the bar moves the way
        // it would under a finger.
        send(bar, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        send(bar, down, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, bar.getHeight() / 2f);
        send(bar, down, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertEquals(100, bar.getProgress());
        assertEquals("100", ((TextView) tool.findViewById(R.id.brush_size_text)).getText().toString());
        // Full progress is the 60 dp brush, which is 120 picture pixels at 2 pixels per dp.
        assertEquals(120f, paper.getSize(), 0.01f);

        // Pixelate (the tool it opens with): cells of 60 picture pixels here, each one colour.
        drag(paper, 40, 240, 600, 240);
        // Pattern 1: its 16 px tile repeats over the stroke.
        tool.findViewById(R.id.brush_pattern_1).performClick();
        drag(paper, 40, 400, 600, 400);
        // The eraser paints the picture back over a part of the pixelated stroke.
        View eraser = tool.findViewById(R.id.brush_eraser);
        // Selecting the eraser must show it as the chosen tool.
        eraser.performClick();
        assertTrue(eraser.isSelected());
        drag(paper, 420, 240, 500, 240);
        View undo = tool.findViewById(R.id.brush_undo);
        View redo = tool.findViewById(R.id.brush_redo);
        // Two undos take back the eraser and the pattern strokes. Two redos restore both, leaving
        // nothing to redo.
        undo.performClick();
        undo.performClick();
        assertTrue(redo.isEnabled());
        redo.performClick();
        redo.performClick();
        assertFalse(redo.isEnabled());

        // A fresh copy of the gradient gives the original pixels to compare against.
        Bitmap original = gradient();
        Bitmap result = apply(tool.findViewById(R.id.brush_save));
        // x 125 and 175 differ in the original but share one pixelated cell. A cell boundary lies
        // between 175 and 185, so those two differ.
        assertEquals(result.getPixel(125, 240), result.getPixel(175, 240));
        assertNotEquals(original.getPixel(125, 240), original.getPixel(175, 240));
        assertNotEquals(result.getPixel(175, 240), result.getPixel(185, 240));
        // The 120-pixel brush around y 240 reaches from about y 180 to 300, so y 150 is untouched.
        assertColor(original.getPixel(125, 150), result.getPixel(125, 150));
        // x 460 is inside the erased 420–500 span, so the original gradient shows there again.
        assertColor(original.getPixel(460, 240), result.getPixel(460, 240));
        Bitmap tile = BitmapFactory.decodeResource(editor.getResources(), R.drawable.brush_pattern_1);
        int opaque = 0;
        for (int x = 200; x < 264; x++) {
            // The expected tile pixel is taken modulo the tile's size at each picture position,
            // which assumes tiling starts at the picture's origin.
            int texel = tile.getPixel(x % tile.getWidth(), 408 % tile.getHeight());
            // Only fully opaque tile pixels are compared, because translucent ones mix with what
            // lies beneath.
            if (Color.alpha(texel) == 255) {
                assertColor(texel, result.getPixel(x, 408));
                opaque++;
            }
        }
        // Makes sure the loop compared at least one pixel, rather than passing on an empty check.
        assertTrue(opaque > 0);
    }

    @Test
    public void mosaicTextureBrushPaintsAFrostedCopyInPlace() throws Exception {
        openEditor(halves());
        View tool = openTool(R.id.tool_mosaic);
        EditorView paper = child(tool.findViewById(R.id.brush_container), EditorView.class);
        tool.findViewById(R.id.brush_texture).performClick();
        // The texture brush is replaced asynchronously. The loop waits up to 100 × 20 ms for paper
        // to hold a different brush object.
        Object soft = paper.getPaintBrush();
        for (int i = 0; i < 100 && paper.getPaintBrush() == soft; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotSame(soft, paper.getPaintBrush());
        drag(paper, 100, 240, 540, 240);
        Bitmap result = apply(tool.findViewById(R.id.brush_save));
        // Away from the red/blue edge the copy keeps the picture's colours; across it they blend.
        assertColor(Color.RED, result.getPixel(150, 240));
        assertColor(Color.BLUE, result.getPixel(500, 240));
        int edge = result.getPixel(W / 2, 240);
        // At x = 320 both red and blue must be above 40, which shows the colours blended across
        // the edge.
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 40);
    }

    private static String text(View tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    /** Types a side into the size panel, as the keyboard does, and confirms it. */
    private static void typeSize(View tool, int sideLayout, String value) {
        // Clicking the side's layout opens the input panel that holds size_edit.
        tool.findViewById(sideLayout).performClick();
        EditText edit = tool.findViewById(R.id.size_edit);
        edit.setText(value);
        tool.findViewById(R.id.input_confirm).performClick();
    }

    @Test
    public void cropRatiosTypedSizesRotateFlipApply() throws Exception {
        openEditor(halves());
        View tool = openTool(R.id.tool_crop);
        // With no ratio picked, the window is the whole 640×480 picture.
        assertEquals("640", text(tool, R.id.width_text));
        assertEquals("480", text(tool, R.id.height_text));
        tool.findViewById(R.id.ratio_ig_1_1).performClick();
        // A 1:1 window is limited by the shorter side, 480.
        assertEquals("480", text(tool, R.id.width_text));
        assertEquals("480", text(tool, R.id.height_text));
        // With a fixed ratio a typed width brings the height along.
        typeSize(tool, R.id.width_layout, "300");
        assertEquals("300", text(tool, R.id.height_text));
        // Out of range: refused with the range shown.
        typeSize(tool, R.id.width_layout, "700");
        // The refusal names the allowed range 50 to 640, the picture's width.
        assertEquals(editor.getString(R.string.width_range_hint, "50*640"), ShadowToast.getTextOfLatestToast());
        typeSize(tool, R.id.width_layout, "40");
        assertEquals(editor.getString(R.string.width_range_hint, "50*640"), ShadowToast.getTextOfLatestToast());
        // Cancel closes the input left open after the refused values.
        tool.findViewById(R.id.input_cancel).performClick();
        tool.findViewById(R.id.ratio_16_9).performClick();
        assertEquals("640", text(tool, R.id.width_text));
        // 16:9 at the full width of 640 gives 640 × 9 / 16 = 360.
        assertEquals("360", text(tool, R.id.height_text));

        // Rotated a quarter turn (red half now on top, 480x640), then flipped upside down: blue on
        // top. Typed sizes are now checked against the turned picture.
        tool.findViewById(R.id.rotate).performClick();
        tool.findViewById(R.id.flip_vertical).performClick();
        assertEquals("480", text(tool, R.id.width_text));
        // After the turn the picture is 480 wide, and 16:9 gives 480 × 9 / 16 = 270.
        assertEquals("270", text(tool, R.id.height_text));
        tool.findViewById(R.id.ratio_free).performClick();
        // The lock control shows only under the free ratio.
        assertEquals(View.VISIBLE, tool.findViewById(R.id.lock_layout).getVisibility());
        typeSize(tool, R.id.height_layout, "700");
        // The turned picture is 640 tall, so 700 exceeds the height range.
        assertEquals(editor.getString(R.string.height_range_hint, "50*640"), ShadowToast.getTextOfLatestToast());
        typeSize(tool, R.id.height_layout, "600");
        typeSize(tool, R.id.width_layout, "500");
        // The width range is now 50 to 480, so 500 is refused.
        assertEquals(editor.getString(R.string.width_range_hint, "50*480"), ShadowToast.getTextOfLatestToast());
        typeSize(tool, R.id.width_layout, "400");
        // In free mode a typed width leaves the height at 600.
        assertEquals("600", text(tool, R.id.height_text));
        // The lock keeps the shown 400:600 while the width is typed.
        tool.findViewById(R.id.lock_layout).performClick();
        typeSize(tool, R.id.width_layout, "300");
        // The locked 400:600 ratio is 2:3, so a width of 300 brings a height of 450.
        assertEquals("450", text(tool, R.id.height_text));

        Bitmap result = apply(tool.findViewById(R.id.crop_confirm));
        assertEquals(300, result.getWidth());
        assertEquals(450, result.getHeight());
        // After the flip, blue is at the top of the 300×450 crop and red at the bottom.
        assertColor(Color.BLUE, result.getPixel(150, 20));
        assertColor(Color.RED, result.getPixel(150, 430));
    }

    @Test
    public void mirror2dHalvesPanAnd3dOverlayApply() throws Exception {
        openEditor(halves());
        View tool = openTool(R.id.tool_mirror);
        MirrorView mirror = tool.findViewById(R.id.mirrorView);
        assertTrue(tool.findViewById(R.id.twoDTab).isSelected());
        // "Left": the picture's middle and its mirror image side by side. Panning right shows
        // more of the picture's left (red) side in both.
        // "Top" from the 2D list: the picture's middle over its upside-down image.
        RecyclerView twoD = (RecyclerView) ((ViewGroup) tool.findViewById(R.id.viewPager)).getChildAt(0);
        twoD.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The snapshot of the view shows the chosen layout before anything is applied.
        Bitmap top = mirror.createSnapshot(1, 1, mirror.getWidth(), mirror.getHeight());
        // Rows from y 3 in steps of 29 above the middle must match their mirror rows at height − 1
        // − y, sampled at a third of the width.
        for (int y = 3; y < top.getHeight() / 2; y += 29) {
            assertColor(top.getPixel(top.getWidth() / 3, y), top.getPixel(top.getWidth() / 3, top.getHeight() - 1 - y));
        }
        // The top half keeps left and right as they are, red on the left and blue on the right.
        assertColor(Color.RED, top.getPixel(10, 10));
        assertColor(Color.BLUE, top.getPixel(top.getWidth() - 10, 10));
        twoD.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap plain = mirror.createSnapshot(1, 1, mirror.getWidth(), mirror.getHeight());
        // In the left half, the picture's middle puts red left of the first quarter line and blue
        // right of it.
        int quarter = mirror.getWidth() / 4;
        assertColor(Color.RED, plain.getPixel(quarter - quarter / 2, mirror.getHeight() / 2));
        assertColor(Color.BLUE, plain.getPixel(quarter + quarter / 2, mirror.getHeight() / 2));
        long down = SystemClock.uptimeMillis();
        send(mirror, down, MotionEvent.ACTION_DOWN, 100, 100);
        // The pan to the right is half a quarter plus 4 pixels.
        send(mirror, down, MotionEvent.ACTION_MOVE, 100 + quarter / 2f + 4, 100);
        send(mirror, down, MotionEvent.ACTION_UP, 100 + quarter / 2f + 4, 100);

        Bitmap result = apply(tool.findViewById(R.id.saveButton));
        // The saved picture is expected to be a square of side 960.
        int size = Math.min(960, 1080);
        assertEquals(size, result.getWidth());
        assertEquals(size, result.getHeight());
        int y = size / 2;
        // After the pan, red reaches x = 240 + 120 − 8 = 352, and blue still touches the middle at
        // 472.
        assertColor(Color.RED, result.getPixel(size / 4 + size / 8 - 8, y));
        assertColor(Color.BLUE, result.getPixel(size / 2 - 8, y));
        // Every 37th column of the left half must match its mirror column on the right.
        for (int x = 10; x < size / 2; x += 37) {
            assertColor(result.getPixel(x, y), result.getPixel(size - 1 - x, y));
        }

        // 3D: the first layout folds the two halves with a shadow along the fold.
        tool = openTool(R.id.tool_mirror);
        tool.findViewById(R.id.threeDTab).performClick();
        // The 3D tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) tool.findViewById(R.id.viewPager)).getCurrentItem());
        MirrorView mirror3d = tool.findViewById(R.id.mirrorView);
        Bitmap before = mirror3d.createSnapshot(1, 1, mirror3d.getWidth(), mirror3d.getHeight());
        int centre = mirror3d.getWidth() / 2;
        // The 3D layout appears late. The loop waits up to 150 × 20 ms for the snapshot's centre
        // pixel to change.
        for (int i = 0; i < 150 && mirror3d.createSnapshot(1, 1, mirror3d.getWidth(), mirror3d.getHeight())
                .getPixel(centre, centre) == before.getPixel(centre, centre); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap folded = apply(tool.findViewById(R.id.saveButton));
        int edge = folded.getPixel(4, size / 2);
        int fold = folded.getPixel(size / 2, size / 2);
        // The fold in the middle must be dark, with channels summing under 200, while the outer
        // edge stays bright, summing over 240.
        assertTrue(Integer.toHexString(fold), Color.red(fold) + Color.green(fold) + Color.blue(fold) < 200);
        assertTrue(Integer.toHexString(edge), Color.red(edge) + Color.green(edge) + Color.blue(edge) > 240);
        assertColor(folded.getPixel(100, size / 2), folded.getPixel(size - 101, size / 2));
    }

    @Test
    public void doodleTapDrawsADotAndAColourPickLeavesTheEraser() throws Exception {
        openEditor(solid(Color.WHITE));
        View tool = openTool(R.id.tool_doodle);
        EditorView paper = child(tool.findViewById(R.id.paint_container), EditorView.class);
        // The eraser is picked first, so the colour click has a tool to switch away from.
        tool.findViewById(R.id.tool_eraser).performClick();
        RecyclerView colours = tool.findViewById(R.id.color_list);
        // Scrolling and idling lay out position 1 before its holder is looked up.
        colours.scrollToPosition(1);
        shadowOf(getMainLooper()).idle();
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(tool.findViewById(R.id.tool_brush).isSelected());
        // Back to the pen at its own width (4 dp = 8 picture pixels), not the eraser's.
        assertEquals(8f, paper.getSize(), 0.01f);
        // A single point sends just DOWN and UP, which is a tap.
        stroke(paper, 320, 240);
        Bitmap result = apply(tool.findViewById(R.id.save));
        assertColor(Color.BLACK, result.getPixel(320, 240));
        // An 8-pixel dot around x = 320 reaches about 316–324, so x = 330 stays white.
        assertColor(Color.WHITE, result.getPixel(330, 240));
    }

    /** Drags the crop window's corner (picture points) on the crop view. */
    private static void dragCorner(View cropView, float fromX, float fromY, float toX, float toY) {
        // The picture is fitted inside a margin of 16 dp on each side, then centred in the whole
        // view.
        float margin = 16 * cropView.getResources().getDisplayMetrics().density;
        float scale = Math.min((cropView.getWidth() - 2 * margin) / W, (cropView.getHeight() - 2 * margin) / H);
        float offsetX = (cropView.getWidth() - W * scale) / 2;
        float offsetY = (cropView.getHeight() - H * scale) / 2;
        long down = SystemClock.uptimeMillis();
        send(cropView, down, MotionEvent.ACTION_DOWN, offsetX + fromX * scale, offsetY + fromY * scale);
        send(cropView, down, MotionEvent.ACTION_MOVE, offsetX + toX * scale, offsetY + toY * scale);
        send(cropView, down, MotionEvent.ACTION_UP, offsetX + toX * scale, offsetY + toY * scale);
    }

    @Test
    public void cropWindowCornerDragKeepsAFixedRatioAndIsFreeOtherwise() throws Exception {
        openEditor(halves());
        View tool = openTool(R.id.tool_crop);
        View cropView = tool.findViewById(R.id.crop_view);
        tool.findViewById(R.id.ratio_ig_1_1).performClick();
        // The 1:1 window is 480x480 at x 80; its bottom right corner pulled in keeps it square.
        dragCorner(cropView, 560, 480, 400, 300);
        assertEquals("320", text(tool, R.id.width_text));
        assertEquals("320", text(tool, R.id.height_text));
        tool.findViewById(R.id.ratio_free).performClick();
        // Moving the top-left corner of the 80–400 × 0–320 window to (200, 40) leaves it 200 wide
        // and 280 tall.
        dragCorner(cropView, 80, 0, 200, 40);
        assertEquals("200", text(tool, R.id.width_text));
        assertEquals("280", text(tool, R.id.height_text));
        Bitmap result = apply(tool.findViewById(R.id.crop_confirm));
        assertEquals(200, result.getWidth());
        assertEquals(280, result.getHeight());
        // Result x 50 is picture x 250 (red) and x 150 is picture x 350 (blue), on either side of
        // the 320 split.
        assertColor(Color.RED, result.getPixel(50, 100));
        assertColor(Color.BLUE, result.getPixel(150, 100));
    }

    @Test
    public void mirrorNoneShowsThePictureAndSaveLeavesItAsItIs() throws Exception {
        openEditor(halves());
        Bitmap before = editor.getCurrentBitmap();
        View tool = openTool(R.id.tool_mirror);
        RecyclerView twoD = (RecyclerView) ((ViewGroup) tool.findViewById(R.id.viewPager)).getChildAt(0);
        // Position 0 in the 2D list shows the preview image and hides the mirror view.
        twoD.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.previewImage).getVisibility());
        assertEquals(View.GONE, tool.findViewById(R.id.mirrorView).getVisibility());
        tool.findViewById(R.id.saveButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(currentTool());
        // With no layout chosen, save closes the tool and keeps the very same bitmap object.
        assertSame(before, editor.getCurrentBitmap());
    }
}
