/*
 * Tests the collage editor against real views, under native graphics except for one test under
 * legacy graphics, opening GridCollageActivity as the photo picker would, with a list of Photo
 * entries. setUp grants storage, registers a folder-backed media provider over the external
 * storage root under the authority "media", and clears the save path. Tests drive taps, slides and
 * touches through TestViews, letting the looper run with pass between steps so animations and
 * posted layout finish. They then read cell bounds from JigsawModelLayout, photo state from its
 * CollagePhoto list, and pixels from the file that save returns. Answers of child screens are fed
 * back with receiveResult.
 */
package com.prisario.photoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.FolderMediaProvider;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;
import app.util.AppSettings;
import app.util.MediaQuery;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.TestMedia;
import photo.view.hd.gallery.TestProcess;
import photo.view.hd.gallery.TestViews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage screen: photos in the cells of a template, template choice, outer padding and
 * spacing, ratio presets, and save into the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridCollageActivityTest {
    private Application app;
    /**
     * The external storage root from MediaQuery; test pictures go into its Trip folder, where the
     * media provider serves them.
     */
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store serves the whole external storage, where the collage is saved.
        root = new File(MediaQuery.EXTERNAL_STORAGE_PATH);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        FolderMediaProvider provider = new FolderMediaProvider(root);
        provider.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", provider);
        // Clears any save path a previous test set, so save reads the folder the app uses when
        // none is chosen.
        AppSettings.getInstance().setSavePath(null);
    }

    /** The collage as the picker opens it, with the given pictures. */
    static GridCollageActivity openCollage(File... pictures) {
        ArrayList<Photo> photos = new ArrayList<>();
        for (File picture : pictures) {
            photos.add(new Photo(picture.getPath(), 40, 40));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridCollageActivity.class).putParcelableArrayListExtra("PHOTO_DATUM", photos);
        GridCollageActivity collage = Robolectric.buildActivity(GridCollageActivity.class, intent).setup().get();
        TestViews.pass(500);
        return collage;
    }

    /** Saves the collage and returns the file it wrote into the save folder. */
    private static File save(GridCollageActivity collage) throws InterruptedException {
        File saveDir = new File(AppSettings.getInstance().getSavePath());
        // A folder missing before the first save counts as empty.
        List<String> before = saveDir.exists() ? Arrays.asList(saveDir.list()) : new ArrayList<>();
        collage.findViewById(R.id.collage_save).performClick();
        TestViews.waitFor(collage::isFinishing);
        assertEquals(17, shadowOf(collage).getResultCode());
        for (String name : saveDir.list()) {
            if (name.startsWith("Collage_") && !before.contains(name)) {
                return new File(saveDir, name);
            }
        }
        throw new AssertionError("no collage saved");
    }

    /**
     * Layout bounds in the parent's coordinates, as a Rect for equality checks.
     */
    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void photosFillTheTemplateCellsWithPaddingAndSpacingAndSaveAtTheChosenRatio() throws Exception {
        // The gallery runs, as when the collage is made from it.
        TestProcess.fresh();
        Robolectric.buildActivity(MainActivity.class).setup();
        File dir = new File(root, "Trip");
        GridCollageActivity collage = openCollage(TestMedia.picture(dir, "a.png", 40, 40, Color.RED),
                TestMedia.picture(dir, "b.png", 40, 40, Color.BLUE));
        JigsawModelLayout layout = collage.findViewById(R.id.collage_layout);

        // Square at first, the largest that fits; two photos side by side in the first template.
        int size = layout.getWidth();
        assertEquals(size, layout.getHeight());
        assertEquals(new Rect(0, 0, size / 2, size), bounds(layout.getModelViews().get(0)));
        assertEquals(new Rect(size / 2, 0, size, size), bounds(layout.getModelViews().get(1)));

        // The second template stacks them. The menu, opened again while it slides down, stays.
        collage.findViewById(R.id.collage_tool_layout).performClick();
        // Opening the tool, going back and opening it again at once checks that the menu bar is
        // still visible after the closing slide would have ended.
        TestViews.pass(500);
        collage.onBackPressed();
        collage.findViewById(R.id.collage_tool_layout).performClick();
        collage.findViewById(R.id.tab_item).performClick();
        TestViews.pass(500);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.menu_bar).getVisibility());
        RecyclerView templates = TestViews.find(collage.findViewById(R.id.menu_bar), RecyclerView.class);
        // Template at adapter position 1 is the stacked one; its image view takes the tap.
        templates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_image).performClick();
        TestViews.pass(100);
        assertEquals(new Rect(0, 0, size, size / 2), bounds(layout.getModelViews().get(0)));

        // Outer padding p and spacing s between the two: each cell gives up s/2 on the inner side.
        collage.findViewById(R.id.tab_spacing).performClick();
        TestViews.pass(500);
        // slide puts the bars at a fraction of their range, a third for padding and half for
        // vertical spacing; the checks only need p above 10 and s above 20.
        TestViews.slide(collage.findViewById(R.id.padding_seek_bar), 1 / 3f);
        TestViews.slide(collage.findViewById(R.id.spacing_y_seek_bar), 0.5f);
        TestViews.pass(100);
        int p = layout.getPaddingLeft();
        int s = layout.getSpacingY();
        assertTrue(p > 10 && s > 20);
        // middle is the split line inside the padded area. For size 600, p 20 and s 30: middle =
        // 20 + 560/2 = 300, the top cell ends at round(285) = 285 and the bottom cell starts at
        // round(315) = 315.
        int middle = p + (size - 2 * p) / 2;
        assertEquals(new Rect(p, p, size - p, Math.round(middle - s / 2f)), bounds(layout.getModelViews().get(0)));
        assertEquals(new Rect(p, Math.round(middle + s / 2f), size - p, size - p), bounds(layout.getModelViews().get(1)));

        // The 16:9 preset makes the collage the widest of that ratio; saved, it has that size and
        // the gallery lists it.
        collage.findViewById(R.id.tab_ratio).performClick();
        TestViews.pass(500);
        collage.findViewById(R.id.ratio_16_9).performClick();
        TestViews.pass(100);
        int width = collage.findViewById(R.id.preview_area).getWidth();
        assertEquals(width, layout.getWidth());
        // The 16:9 height is the width divided by 16/9, rounded; a width of 720 gives 405.
        assertEquals(Math.round(width / (16 / 9f)), layout.getHeight());
        File saved = save(collage);
        // The decoded file must have the same pixel size as the layout on screen.
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(layout.getWidth(), written.getWidth());
        assertEquals(layout.getHeight(), written.getHeight());
        // The save's media scan adds the file, and the running gallery's media observer rescans
        // a few seconds later.
        TestViews.waitFor(() -> {
            // The looper keeps moving inside the wait so the save's scan and the observer's later
            // rescan can run; TestProcess.row must then find the file.
            TestViews.pass(500);
            return TestProcess.row(saved) != null;
        });
    }

    /** A tap in the middle of the view's cell of the collage. */
    private static void tapCell(JigsawModelLayout layout, int index) {
        // Touches down and up at the cell's centre in layout coordinates, which selects that photo
        // for the photo panel; the pass lets the panel show.
        View cell = layout.getModelViews().get(index);
        TestViews.touch(layout, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        TestViews.pass(500);
    }

    /** Checks the screen the photo panel started and gives its answer. */
    private static void answer(GridCollageActivity collage, Class<?> screen, Intent result) {
        // Takes the next started-for-result intent, checks its target class and returns RESULT_OK
        // with the given data as that screen's answer.
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(collage).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    // The Filter and Border sub-panels close at the end of a circular reveal, which under native
    // graphics never ends in Robolectric.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void photoPanelEditsTheTappedPhoto() throws Exception {
        File dir = new File(root, "Trip");
        File a = TestMedia.picture(dir, "a.jpg");
        File b = TestMedia.picture(dir, "b.jpg");
        File c = TestMedia.picture(dir, "c.jpg");
        GridCollageActivity collage = openCollage(a, b, c);
        JigsawModelLayout layout = collage.findViewById(R.id.collage_layout);
        // Selecting cell 0 makes the photo panel act on its photo.
        tapCell(layout, 0);
        CollagePhoto photo = layout.getCollagePhotos().get(0);

        collage.findViewById(R.id.rotateTab).performClick();
        collage.findViewById(R.id.flipHorizontalTab).performClick();
        // One rotate click gives 90 degrees; the horizontal flip leaves the vertical flag unset.
        assertEquals(90, photo.getRotation());
        assertTrue(photo.isFlipHorizontal() && !photo.isFlipVertical());

        // Crop and mosaic edit a copy, which takes the photo's place with its edits kept.
        collage.findViewById(R.id.cropTab).performClick();
        // The returned paths need not exist; the test checks only that the photo takes them while
        // its rotation stays.
        answer(collage, CropActivity.class, new Intent().putExtra("CROP_PATH", "/cropped.jpg"));
        assertEquals("/cropped.jpg", photo.getPath());
        collage.findViewById(R.id.mosaicTab).performClick();
        answer(collage, MosaicActivity.class, new Intent().putExtra("MOSAIC_PATH", "/mosaic.jpg"));
        assertEquals("/mosaic.jpg", photo.getPath());
        assertEquals(90, photo.getRotation());

        // A built-in filter, then an adjust value.
        collage.findViewById(R.id.filterTab).performClick();
        TestViews.pass(500);
        // Category 1 and then item 1 in it pick a built-in filter, whose class must differ from
        // the base EffectItem.
        TestViews.tapItem(collage.findViewById(R.id.filterCategoryList), 1);
        TestViews.pass(500);
        TestViews.tapItem(collage.findViewById(R.id.filterItemList), 1);
        EffectItem filter = photo.getFilter();
        assertNotNull(filter);
        assertNotEquals(EffectItem.class, filter.getClass());
        // Two back presses leave the filter panel, which must be hidden after the pass.
        collage.onBackPressed();
        collage.onBackPressed();
        TestViews.pass(500);
        assertFalse(collage.findViewById(R.id.filterPanel).isShown());
        collage.findViewById(R.id.borderTab).performClick();
        TestViews.pass(500);
        // Sliding the adjust bar to 90% sets an AdjustFilterGroup on the photo.
        TestViews.slide(collage.findViewById(R.id.adjustSeekBar), 0.9f);
        assertTrue(photo.getAdjustFilter() instanceof AdjustFilterGroup);
        collage.onBackPressed();
        TestViews.pass(500);

        // Replace puts the picked picture in the cell.
        collage.findViewById(R.id.replaceTab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals("PICTURE_SELECT_ACTIVITY_SELECT_ONE", pick.intent.getAction());
        // The picker answers with one Photo under PHOTO_DATUM; the cell takes its path and keeps
        // the very same filter object.
        shadowOf(collage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("PHOTO_DATUM", new Photo(c.getPath(), 64, 48)));
        assertEquals(c.getPath(), layout.getCollagePhotos().get(0).getPath());
        assertSame(filter, layout.getCollagePhotos().get(0).getFilter());

        // Delete takes the photo out; the others fill a template for two.
        collage.findViewById(R.id.deleteTab).performClick();
        TestViews.pass(500);
        // Removing a from three photos leaves b first and c second.
        assertEquals(2, layout.getPhotoCount());
        assertEquals(b.getPath(), layout.getCollagePhotos().get(0).getPath());

        // Back, confirmed, leaves with the photos now in the collage.
        collage.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestViews.pass(100);
        // A confirmed back ends with RESULT_OK and the remaining photos, in order, under
        // PHOTO_DATUM.
        assertTrue(collage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(collage).getResultCode());
        ArrayList<Photo> left = shadowOf(collage).getResultIntent().getParcelableArrayListExtra("PHOTO_DATUM");
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), Arrays.asList(left.get(0).getPath(), left.get(1).getPath()));
    }

    @Test
    public void longPressDragSwapsTwoPhotos() throws Exception {
        File dir = new File(root, "Trip");
        File a = TestMedia.picture(dir, "a.jpg");
        File b = TestMedia.picture(dir, "b.jpg");
        GridCollageActivity collage = openCollage(a, b);
        JigsawModelLayout layout = collage.findViewById(R.id.collage_layout);
        View first = layout.getModelViews().get(0);
        View second = layout.getModelViews().get(1);
        // All events share the down time t, and their event times step forward, so the layout sees
        // one gesture.
        long t = SystemClock.uptimeMillis();
        float y = first.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, y, 0));
        // Waiting past the long-press timeout turns the down into a long press, which starts the
        // drag.
        TestViews.pass(ViewConfiguration.getLongPressTimeout() + 100);
        // Moving to the centre of the second cell at the same height and lifting there swaps the
        // two photos.
        float x = second.getLeft() + second.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(b.getPath(), layout.getCollagePhotos().get(0).getPath());
        assertEquals(a.getPath(), layout.getCollagePhotos().get(1).getPath());
    }

    /**
     * Reads a private field of the layout by name, for effects that have no getter.
     */
    private static Object collageEffect(JigsawModelLayout layout, String name) throws Exception {
        Field field = JigsawModelLayout.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(layout);
    }

    @Test
    public void wholeCollageFilterAdjustPatternDoodleAndStickersGoIntoTheSavedCollage() throws Exception {
        File dir = new File(root, "Trip");
        // Both cells are red, so the doodle and the sticker stand out from red in the saved file.
        GridCollageActivity collage = openCollage(TestMedia.picture(dir, "a.png", 40, 40, Color.RED),
                TestMedia.picture(dir, "b.png", 40, 40, Color.RED));
        JigsawModelLayout layout = collage.findViewById(R.id.collage_layout);

        // Filter and adjust for the whole collage (the GL pass itself does not run here).
        collage.findViewById(R.id.collage_tool_filter).performClick();
        TestViews.pass(500);
        TestViews.tapItem(collage.findViewById(R.id.category_recycler), 1);
        TestViews.pass(500);
        TestViews.tapItem(collage.findViewById(R.id.item_recycler), 1);
        // The chosen filter is stored in the layout's collageFilter field.
        assertNotNull(collageEffect(layout, "collageFilter"));
        collage.onBackPressed();
        collage.onBackPressed();
        TestViews.pass(500);
        collage.findViewById(R.id.collage_tool_adjust).performClick();
        TestViews.pass(500);
        TestViews.slide(collage.findViewById(R.id.seek_bar), 0.9f);
        assertTrue(collageEffect(layout, "collageAdjust") instanceof AdjustFilterGroup);
        collage.onBackPressed();
        TestViews.pass(500);

        // A pattern; chosen again and cancelled, the first one stays.
        collage.findViewById(R.id.collage_tool_pattern).performClick();
        TestViews.pass(500);
        // Item 1 gives a non-zero pattern resource and is confirmed; item 2 is then picked and
        // cancelled, and the first resource must be back.
        TestViews.tapItem(collage.findViewById(R.id.pattern_list), 1);
        int pattern = layout.getPatternResource();
        assertNotEquals(0, pattern);
        collage.findViewById(R.id.btn_confirm).performClick();
        TestViews.pass(500);
        collage.findViewById(R.id.collage_tool_pattern).performClick();
        TestViews.pass(500);
        TestViews.tapItem(collage.findViewById(R.id.pattern_list), 2);
        collage.findViewById(R.id.btn_cancel).performClick();
        assertEquals(pattern, layout.getPatternResource());
        TestViews.pass(500);

        // A doodle line along the top.
        collage.findViewById(R.id.collage_tool_doodle).performClick();
        TestViews.pass(500);
        View drawView = collage.findViewById(R.id.draw_view);
        // Draws a horizontal stroke at y 20, 10 px in from each side; the confirm button used next
        // sits in the same bar as undo, two parents up.
        TestViews.touch(drawView, 10, 20, drawView.getWidth() - 10, 20);
        ((View) collage.findViewById(R.id.btn_undo).getParent().getParent()).findViewById(R.id.btn_confirm).performClick();
        TestViews.pass(500);

        // A sticker and a text sticker.
        collage.findViewById(R.id.collage_tool_sticker).performClick();
        TestViews.pass(500);
        StickerView stickers = collage.findViewById(R.id.sticker_view);
        TestViews.tapItem(collage.findViewById(R.id.sticker_default_list), 1);
        // The sticker is waited for because it is not there at once; its centre is kept for the
        // pixel check.
        TestViews.waitFor(() -> stickers.getStickerCount() == 1);
        float[] center = stickers.getCurrentSticker().getMappedCenter();
        collage.onBackPressed();
        collage.findViewById(R.id.collage_tool_text).performClick();
        TestViews.pass(500);
        // Opening the text tool adds a text sticker, making two stickers.
        assertNotNull(stickers.getCurrentTextSticker());
        assertEquals(2, stickers.getStickerCount());

        File saved = save(collage);
        Bitmap written = BitmapFactory.decodeFile(saved.getPath());
        // The pixel at mid-width and y 20 lies on the stroke and must be mostly blue (blue over
        // 150, red under 100); the pixel under the sticker's centre must not be plain red.
        int line = written.getPixel(written.getWidth() / 2, 20);
        assertTrue(Integer.toHexString(line), Color.blue(line) > 150 && Color.red(line) < 100);
        assertNotEquals(Color.RED, written.getPixel((int) center[0], (int) center[1]));
    }
}
