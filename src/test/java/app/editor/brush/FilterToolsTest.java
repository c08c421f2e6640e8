/*
 * Exercises the editor's GPU filter tools under Robolectric, where GL draws nothing. The tests
 * therefore check what reaches the GPUImageView: which filter object is set, the progress values
 * the sliders write into filters, the filter swap while compare is held, reset, and the start of
 * save. setUp reports a device with GL ES 2.0 and opens the editor on a 64×48 gray picture through
 * DrawToolsTest.openEditor. Each test then opens one tool with openTool and works on that
 * fragment's view. field reads private state through reflection. touch, userStep and pinch supply
 * the input.
 */
package app.editor.brush;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import app.editor.gl.BrightnessEffect;
import app.editor.gl.ContrastFilter;
import app.editor.gl.NoneFilter;
import app.editor.gl.OffsetFilter;
import app.editor.gl.SaturationFilter;
import app.editor.gl.StrengthFilter;
import app.editor.gl.TimeFilter;
import app.editor.gl.ExposureEffect;
import app.editor.gl.GpuEffectItem;
import app.editor.gl.NoneEffect;
import app.editor.gl.ParamFilter;
import app.editor.gl.ResolutionFilter;
import app.editor.gl.ParamFilter;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.effect.MatrixEffectItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's GL filter tools, opened from the editor's tool bar. GL does not draw here, so each
 * test follows the tool up to the GL call: the filter set on the view, the values the sliders put
 * into it, compare, reset, and the apply path (loading shown, the GL view hidden for the render).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolsTest {
    /**
     * Opened fresh in setUp before every test.
     */
    private PhotoEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device with OpenGL ES 2.0, which the GL view asks for.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // The ActivityManager shadow hands this configuration to anything that asks for the
        // device's GL version.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File picture = TestMedia.picture(TestMedia.folder(), "tools.png", 64, 48, Color.GRAY);
        editor = DrawToolsTest.openEditor(picture);
    }

    private View openTool(int button) {
        editor.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment tool = editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
        assertNotNull(tool);
        // Fails if the button opened no fragment, and requireView fails if the fragment has no
        // view.
        return tool.requireView();
    }

    private Fragment currentTool() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.editor_tool_container);
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime and eventTime are the same, so each call starts its own gesture time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A user's step on a seek bar: one key press, which moves it by the bar's key step. */
    private static void userStep(SeekBar bar, int keyCode) {
        // Calls the bar's own key handling directly, so the bar moves by its key increment rather
        // than through setProgress.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // Walks from the object's class up through its superclasses and reads the first field
        // declared with that name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong type only fails later, at the caller's use of
                // the value.
                return (T) f.get(target);
            } catch (NoSuchFieldException ignored) {
                // declared higher up
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    /** Save starts the render off the UI thread: loading covers the editor and the GL view is hidden. */
    private void assertApplyStarted(View tool, int saveId, int glViewId) {
        // The loading view must show and the GL view must be hidden right after the click.
        tool.findViewById(saveId).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_loading).getVisibility());
        assertEquals(View.GONE, tool.findViewById(glViewId).getVisibility());
    }

    @Test
    public void adjustPresetsSliderCompareResetApply() throws Exception {
        View tool = openTool(R.id.tool_adjust);
        GPUImageView image = tool.findViewById(R.id.gpuImageView);
        SeekBar bar = tool.findViewById(R.id.adjustSeekBar);
        TextView label = tool.findViewById(R.id.adjustProgressText);
        List<GPUImageFilter> presets = ((AdjustFilterGroup) image.getFilter()).getFilters();
        // The adjust group holds 7 filters, one per adjust item.
        assertEquals(7, presets.size());
        // Brightness is centred: the bar starts at 50, shown as 0.
        assertEquals(50, bar.getProgress());
        assertEquals("0", label.getText().toString());
        bar.setProgress(80);
        assertEquals(80, ((ParamFilter) presets.get(0)).getProgress());
        // The label shows progress minus 50, so 80 is shown as 30.
        assertEquals("30", label.getText().toString());
        // Another item takes the bar with its own value; the first keeps 80.
        tool.findViewById(R.id.seventhAdjustItem).performClick();
        // The seventh item brings its own value of 0 to the bar.
        assertEquals(0, bar.getProgress());
        bar.setProgress(60);
        assertEquals(60, ((ParamFilter) presets.get(6)).getProgress());
        tool.findViewById(R.id.firstAdjustItem).performClick();
        // Going back to the first item brings its stored 80 back to the bar.
        assertEquals(80, bar.getProgress());
        // Compare shows the picture without the adjust group while held.
        View compare = tool.findViewById(R.id.compareButton);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        // While compare is pressed, the view's filter is something other than the adjust group. On
        // release the group is set again.
        assertFalse(image.getFilter() instanceof AdjustFilterGroup);
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(image.getFilter() instanceof AdjustFilterGroup);
        // Reset puts the selected item back to its neutral value.
        tool.findViewById(R.id.resetButton).performClick();
        assertEquals(50, ((ParamFilter) presets.get(0)).getProgress());
        assertTrue(((ParamFilter) presets.get(0)).isZero());
        // Reset touched only the selected first item, so the seventh keeps its 60.
        assertEquals(60, ((ParamFilter) presets.get(6)).getProgress());
        assertApplyStarted(tool, R.id.saveButton, R.id.gpuImageView);
    }

    @Test
    public void tuneItemsSliderCompareResetApply() throws Exception {
        View tool = openTool(R.id.tool_tune);
        GPUImageView image = tool.findViewById(R.id.gpu_image_view);
        SeekBar bar = tool.findViewById(R.id.seek_bar);
        List<GPUImageFilter> filters = ((AdjustFilterGroup) image.getFilter()).getFilters();
        assertEquals(6, filters.size());
        assertEquals(100, bar.getMax());
        // Each item drives its own filter.
        int[] items = {R.id.item_light, R.id.item_contrast, R.id.item_sharpness, R.id.item_blur,
                R.id.item_saturation, R.id.item_temperature};
        Class<?>[] kinds = {NoneFilter.class, ContrastFilter.class, StrengthFilter.class, TimeFilter.class,
                SaturationFilter.class, OffsetFilter.class};
        // Each item is clicked, its bar is set to a distinct value 10 + i, and every filter in the
        // group is checked.
        for (int i = items.length - 1; i >= 0; i--) {
            tool.findViewById(items[i]).performClick();
            bar.setProgress(10 + i);
            for (GPUImageFilter filter : filters) {
                // Only the filter of the item's own kind may hold 10 + i. Every other filter must
                // hold something else.
                assertEquals(kinds[i].isInstance(filter), ((ParamFilter) filter).getProgress() == 10 + i);
            }
            // Puts the item back to 0 before the next item is picked.
            bar.setProgress(0);
        }
        tool.findViewById(R.id.item_contrast).performClick();
        bar.setProgress(40);
        // Contrast is filter 1, and its value label shows the raw progress.
        assertEquals(40, ((ParamFilter) filters.get(1)).getProgress());
        assertEquals("40", ((TextView) tool.findViewById(R.id.value_text)).getText().toString());
        // The previous item's value stays shown while it is not zero.
        tool.findViewById(R.id.item_saturation).performClick();
        // Child 3 of an item's layout is that item's value view.
        View contrastValue = ((ViewGroup) tool.findViewById(R.id.item_contrast)).getChildAt(3);
        assertEquals(View.VISIBLE, contrastValue.getVisibility());
        bar.setProgress(70);
        tool.findViewById(R.id.reset).performClick();
        assertEquals(0, bar.getProgress());
        assertTrue(((ParamFilter) filters.get(4)).isZero());
        // Reset cleared only saturation, filter 4, so contrast keeps its 40.
        assertEquals(40, ((ParamFilter) filters.get(1)).getProgress());
        View compare = tool.findViewById(R.id.compare);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(image.getFilter() instanceof AdjustFilterGroup);
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(image.getFilter() instanceof AdjustFilterGroup);
        assertApplyStarted(tool, R.id.save, R.id.gpu_image_view);
    }

    @Test
    public void filterPackCategoriesItemsIntensityCompareApply() throws Exception {
        View tool = openTool(R.id.tool_filter);
        GPUImageView image = tool.findViewById(R.id.gpu_image_view);
        RecyclerView categories = tool.findViewById(R.id.category_recycler);
        RecyclerView items = tool.findViewById(R.id.effect_recycler);
        // getChildAt works on laid-out rows, so the category strip must already be drawn.
        assertEquals(3, categories.getAdapter().getItemCount());
        categories.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.effect_panel).getVisibility());
        // Picking a category swaps the strip for the panel of its items.
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(7, items.getAdapter().getItemCount());
        items.getChildAt(2).performClick();
        EffectItem applied = image.getFilter();
        // The third item sets a MatrixEffectItem on the view.
        assertTrue(applied instanceof MatrixEffectItem);
        assertEquals("CL-02", ((TextView) items.getChildAt(2).findViewById(R.id.effect_name)).getText().toString());
        // Intensity: the bar starts at the item's 100 and writes into the item.
        SeekBar bar = tool.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, tool.findViewById(R.id.seek_bar_layout).getVisibility());
        assertEquals(100, bar.getProgress());
        bar.setProgress(35);
        // The bar writes its value straight into the applied item's intensity.
        assertEquals(35, applied.getIntensity());
        assertEquals("35", ((TextView) tool.findViewById(R.id.seek_bar_value)).getText().toString());
        View compare = tool.findViewById(R.id.btn_compare);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        // While compare is held, the view shows a plain EffectItem, checked by exact class.
        // Release puts the same applied object back.
        assertEquals(EffectItem.class, image.getFilter().getClass());
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertSame(applied, image.getFilter());
        // Back closes the item panel first, then the category strip is shown again.
        editor.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The tool is still the same fragment view, so back did not close it.
        assertSame(tool, currentTool().requireView());
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertApplyStarted(tool, R.id.btn_save, R.id.gpu_image_view);
    }

    @Test
    public void filterPackOriginalCategoryPutsNoneBackAndSaveWithNoneJustCloses() throws Exception {
        View tool = openTool(R.id.tool_filter);
        GPUImageView image = tool.findViewById(R.id.gpu_image_view);
        RecyclerView categories = tool.findViewById(R.id.category_recycler);
        categories.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) tool.findViewById(R.id.effect_recycler)).getChildAt(3).performClick();
        editor.onBackPressed();
        shadowOf(getMainLooper()).idle();
        categories.getChildAt(0).performClick();
        // Category 0 replaces the applied item with a plain EffectItem.
        assertEquals(EffectItem.class, image.getFilter().getClass());
        tool.findViewById(R.id.btn_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(currentTool());
        // With nothing applied, save closes the tool without ever showing the loading view.
        assertEquals(View.GONE, editor.findViewById(R.id.editor_loading).getVisibility());
    }

    @Test
    public void textureEffectsSetTheirFilterAndOriginalSavesAsIs() throws Exception {
        Bitmap before = editor.getCurrentBitmap();
        View tool = openTool(R.id.tool_effect);
        GPUImageView image = tool.findViewById(R.id.gpuImageView);
        RecyclerView list = tool.findViewById(R.id.effectRecyclerView);
        // The effect list holds 13 entries.
        assertEquals(13, list.getAdapter().getItemCount());
        list.getChildAt(3).performClick();
        GpuEffectItem texture = (GpuEffectItem) image.getFilter();
        // The texture takes the picture's aspect (64x48) at the screen's width.
        Bitmap blend = FilterToolsTest.<GPUImageTwoInputFilter>field(texture, "filter").getBitmap();
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, blend.getWidth());
        // The height is three quarters of the width, matching 64:48. A 320-pixel-wide screen would
        // give 240.
        assertEquals(blend.getWidth() * 3 / 4, blend.getHeight());
        list.scrollToPosition(10);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        // Entry 10 sets a ResolutionFilter on the view.
        assertTrue(image.getFilter() instanceof ResolutionFilter);
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        tool.findViewById(R.id.saveButton).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(currentTool());
        // After entry 0, save keeps the same bitmap object, so nothing was rendered.
        assertSame(before, editor.getCurrentBitmap());
    }

    @Test
    public void textureEffectApplyGoesToGl() throws Exception {
        View tool = openTool(R.id.tool_effect);
        ((RecyclerView) tool.findViewById(R.id.effectRecyclerView)).getChildAt(1).performClick();
        assertApplyStarted(tool, R.id.saveButton, R.id.gpuImageView);
    }

    @Test
    public void spotLightDragPinchStrengthReset() throws Exception {
        View tool = openTool(R.id.tool_spot);
        GPUImageView image = tool.findViewById(R.id.gpuImageView);
        SeekBar bar = tool.findViewById(R.id.filterSeekBar);
        TextView value = tool.findViewById(R.id.filterProgressText);
        // The spot tool opens with a NoneEffect set.
        assertTrue(image.getFilter() instanceof NoneEffect);
        tool.findViewById(R.id.exposureEffectItem).performClick();
        ExposureEffect exposure = (ExposureEffect) image.getFilter();
        assertEquals(50, bar.getProgress());
        // Strength: a user's move of the bar maps p to (p + 1) / 5000.
        int step = bar.getKeyProgressIncrement();
        userStep(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(50 + step, bar.getProgress());
        assertEquals(String.valueOf(50 + step), value.getText().toString());
        // With a step of 1, progress 51 gives (51 + 1) / 5000 = 0.0104.
        assertEquals((51 + step) / 5000f, (float) field(exposure, "exposure"), 1e-6f);
        // Brightness keeps its own value; the exposure's is restored on coming back.
        tool.findViewById(R.id.brightnessEffectItem).performClick();
        BrightnessEffect brightness = (BrightnessEffect) image.getFilter();
        assertEquals(50, bar.getProgress());
        userStep(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        // Brightness stores the raw progress, so one step left from 50 gives 50 − step.
        assertEquals(50f - step, (float) field(brightness, "brightness"), 0f);
        tool.findViewById(R.id.exposureEffectItem).performClick();
        // The exposure item brings back its own 50 + step.
        assertEquals(50 + step, bar.getProgress());
        tool.findViewById(R.id.resetButton).performClick();
        assertEquals(50, bar.getProgress());
        // Reset returns the bar to 50, and 51 / 5000 = 0.0102.
        assertEquals(0.0102f, (float) field(exposure, "exposure"), 1e-6f);

        // Drag: the GL sizes the filter to its output, which puts the spot in the middle.
        exposure.onOutputSizeChanged(200, 150);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 115, 105);
        touch(image, MotionEvent.ACTION_MOVE, 130, 110);
        touch(image, MotionEvent.ACTION_UP, 130, 110);
        // The spot follows the drag to the last touch's x of 130. Its y is stored as 85.
        assertEquals(130f, (float) field(exposure, "mouseX"), 0.01f);
        assertEquals(85f, (float) field(exposure, "mouseY"), 0.01f);
        // Pinch: two fingers moving apart grow the spot.
        pinch(image, 200, 320);
        // After the spread, the spot's size must be above 0.
        assertTrue((float) field(exposure, "mouseSize") > 0);
        assertApplyStarted(tool, R.id.saveButton, R.id.gpuImageView);
    }

    /** Two fingers on a horizontal line, spread from distance 'from' to 'to' about x = 100. */
    private static void pinch(View view, float from, float to) {
        // Both fingers share one downTime, and their ids 0 and 1 mark them as two pointers.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down alone, with pointer count 1. With from = 200 it sits at x =
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props,
                coords(100 - from / 2, 0), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger's POINTER_DOWN carries index 1 in the action bits. It lands at x = 200
        // while the first stays at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(100 - from / 2, 100 + from / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves widen the gap evenly. From 200 to 320 that is 224, 248, 272, 296, then
            // 320.
            float d = from + (to - from) * step / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 2, props,
                    coords(100 - d / 2, 100 + d / 2), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second finger lifts at the final spread, with the fingers at x = −60 and 260.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(100 - to / 2, 100 + to / 2), 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Every pointer sits on y = 100 with pressure and size 1, so only x changes between fingers.
     */
    private static MotionEvent.PointerCoords[] coords(float... xs) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    @Test
    public void enhanceOpensWithItsSliderAndCloses() throws Exception {
        View tool = openTool(R.id.tool_enhance);
        SeekBar bar = tool.findViewById(R.id.enhanceSeekBar);
        assertEquals(100, bar.getMax());
        // Enhance starts at 0 out of a maximum of 100.
        assertEquals(0, bar.getProgress());
        assertEquals("0", ((TextView) tool.findViewById(R.id.enhanceValue)).getText().toString());
        // Moved before the first frame is drawn, the slider still shows its value.
        userStep(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        // After a single key step, the value label must match the bar's new progress.
        assertEquals(String.valueOf(bar.getProgress()), ((TextView) tool.findViewById(R.id.enhanceValue)).getText().toString());
        tool.findViewById(R.id.closeButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Close removes the tool fragment from the container.
        assertNull(currentTool());
    }
}
