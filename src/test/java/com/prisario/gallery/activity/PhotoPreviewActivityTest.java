/*
 * Tests the full-screen photo viewer against a scanned folder holding red.jpg, green.jpg and
 * blue.jpg, which the pager shows in that order. Each test opens the viewer at a position through
 * ViewerTestSupport and then drives it with fake drags, hand-built touch events, menu clicks and
 * dialog buttons. Time is advanced by idling the paused main looper, which is how control hiding
 * and the slideshow intervals are measured. Results are checked in the files on disk, in
 * ImageDbManager and HiddenImageDao, in the intents the viewer starts, and in the colour of the
 * page on screen. shownColor, scale and tap are the shared probes for what is displayed and for
 * simple gestures.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.SlideView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppPreferences;
import app.gallery.dialog.SlideTimeDialog;
import app.gallery.data.ImageDbManager;
import app.hide.db.HiddenImageDao;
import app.util.PathUtils;

import photo.view.hd.gallery.R;

import static android.os.Looper.getMainLooper;
import static com.prisario.gallery.activity.ViewerTestSupport.choosePopupItem;
import static com.prisario.gallery.activity.ViewerTestSupport.click;
import static com.prisario.gallery.activity.ViewerTestSupport.currentImage;
import static com.prisario.gallery.activity.ViewerTestSupport.openViewerAt;
import static com.prisario.gallery.activity.ViewerTestSupport.scannedFolder;
import static photo.view.hd.gallery.TestProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {
    /**
     * The scanned folder; its three files are created again in setUp before every test.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = scannedFolder("red.jpg", "green.jpg", "blue.jpg");
    }

    @Test
    public void swipesThroughAlbumFromTappedImageZoomsAndHidesControls() throws Exception {
        PhotoPreviewActivity viewer = openViewerAt(1);
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(Color.GREEN, shownColor(viewer));

        pager.beginFakeDrag();
        // Dragging 250 px to the left moves to the next page; the 500 ms idle lets the pager
        // settle on page 2.
        pager.fakeDragBy(-250);
        pager.endFakeDrag();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.BLUE, shownColor(viewer));

        ScaleImageView image = currentImage(viewer);
        float fitted = scale(image);
        long t = SystemClock.uptimeMillis();
        tap(image, t);
        // The second tap comes 150 ms after the first, close enough for the two taps to count as a
        // double tap, so the picture zooms beyond 1.5 times its fitted scale.
        tap(image, t + 150);
        assertTrue(scale(image) > fitted * 1.5f);

        View toolbar = viewer.findViewById(R.id.custom_toolbar_layout);
        View bottomBar = viewer.findViewById(R.id.bottombar_layotu);
        // The controls are still shown 4 s later and are hidden after a further 1.5 s; a single
        // tap, far from the earlier taps, brings them back within 400 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        tap(image, SystemClock.uptimeMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
    }

    @Test
    public void favouritesRotatesAndRenamesTheShownImage() throws Exception {
        PhotoPreviewActivity viewer = openViewerAt(0);
        viewer.findViewById(R.id.menu_favorite).performClick();
        // After favouriting red.jpg, querying group 5 lists only red.jpg's path.
        assertEquals(Collections.singletonList(new File(dir, "red.jpg").getPath()),
                paths(ImageDbManager.getInstance().getGroupImages(new GroupEntity(5, ""), 0)));
        ImageView heart = viewer.findViewById(R.id.favorite_icon);
        assertEquals(R.drawable.vector_favorite_select, shadowOf(heart.getDrawable()).getCreatedFromResId());

        shadowOf(viewer).clickMenuItem(R.id.menu_rotate);
        // Rotation is applied asynchronously, so the test waits until the shown drawable is taller
        // than it is wide before rotating again.
        waitFor(() -> currentImage(viewer).getDrawable().getIntrinsicWidth() < currentImage(viewer).getDrawable().getIntrinsicHeight());
        shadowOf(viewer).clickMenuItem(R.id.menu_rotate);
        // After two rotations, the record for red.jpg reports 180 from getDuration.
        assertEquals(180, ImageDbManager.getInstance().getImageByPath(new File(dir, "red.jpg").getPath()).getDuration());

        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.main_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("sunset");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The rename keeps the extension; the file appears as sunset.jpg and the index entry is
        // re-keyed asynchronously, so both are awaited.
        waitFor(() -> new File(dir, "sunset.jpg").exists());
        assertFalse(new File(dir, "red.jpg").exists());
        waitFor(() -> ImageDbManager.getInstance().getImageByPath(new File(dir, "sunset.jpg").getPath()) != null);
    }

    @Test
    public void deletesToTrashAndHidesTheShownImage() throws Exception {
        PhotoPreviewActivity viewer = openViewerAt(0);
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        click(viewer.findViewById(R.id.preview_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The deletion runs asynchronously; the pager drops from 3 pages to 2 once red.jpg has
        // been moved to its hidden path and added to the trash list.
        waitFor(() -> pager.getAdapter().getItemCount() == 2);
        assertFalse(new File(dir, "red.jpg").exists());
        assertEquals(Collections.singletonList(PathUtils.getHiddenPath(new File(dir, "red.jpg").getPath())),
                paths(HiddenImageDao.getInstance().queryTrashed()));
        // the pager rebinds the shown page after the data change
        waitFor(() -> shownColor(viewer) == Color.GREEN);

        // Sets a password first; with one set, the encrypt button hides green.jpg straight away,
        // and it then appears in queryVisible(false) under its hidden path.
        AppPreferences.getInstance().setPassword("1234");
        click(viewer.findViewById(R.id.preview_encrypt));
        waitFor(() -> pager.getAdapter().getItemCount() == 1);
        assertFalse(new File(dir, "green.jpg").exists());
        assertEquals(Collections.singletonList(PathUtils.getHiddenPath(new File(dir, "green.jpg").getPath())),
                paths(HiddenImageDao.getInstance().queryVisible(false)));
        waitFor(() -> shownColor(viewer) == Color.BLUE);
    }

    @Test
    public void opensDetailsAlbumCollageSetAsEditorAndShareForTheShownImage() throws Exception {
        PhotoPreviewActivity viewer = openViewerAt(1);
        String path = new File(dir, "green.jpg").getPath();
        View upLayout = viewer.findViewById(R.id.preview_slide_up_layout);
        long t = SystemClock.uptimeMillis();
        // Builds a swipe up by hand: down at y=400, moves every 20 px from 380 to 100 at times
        // t+20 through t+300, then up at t+320. This 300 px upward fling opens DetailActivity.
        upLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            upLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        upLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 160, 100, 0));
        assertEquals(DetailActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.main_add_to_album);
        assertEquals(MoveToAlbumActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.collage);
        Intent collage = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), collage.getComponent().getClassName());
        // The collage screen receives the shown picture alone, as a one-element "SELECTED_PATH"
        // list.
        assertEquals(Collections.singletonList(path), collage.getStringArrayListExtra("SELECTED_PATH"));
        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.set_up_photos);
        // The "set as" item starts a chooser, and the ATTACH_DATA intent is found inside it under
        // EXTRA_INTENT.
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        click(viewer.findViewById(R.id.preview_edit));
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getData().getPath());
        click(viewer.findViewById(R.id.preview_share));
        assertEquals(ShareActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsSlideshowOnRequestAndWhenIdleAtTheIntervalsSetInSettings() throws Exception {
        PhotoPreviewActivity viewer = openViewerAt(0);
        // Selects the s5_layout row, and the timings below show it gives a 5 s interval: red.jpg
        // is still shown at 4.9 s and green.jpg by 5.1 s.
        chooseSlideTime(viewer, false, R.id.s5_layout);
        click(viewer.findViewById(R.id.preview_more));
        choosePopupItem(R.string.play_slide_show);
        SlideView slides = viewer.findViewById(R.id.preview_slideView);
        assertEquals(View.VISIBLE, slides.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.custom_toolbar_layout).getVisibility());
        assertEquals("red.jpg", new File(slides.getCurrentImage().getFilePath()).getName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("red.jpg", new File(slides.getCurrentImage().getFilePath()).getName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("green.jpg", new File(slides.getCurrentImage().getFilePath()).getName());
        click(slides);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, slides.getVisibility());
        // Tapping the slideshow closes it and leaves the pager on the last slide shown, green.jpg
        // at index 1.
        assertEquals(1, ((ViewPager2) viewer.findViewById(R.id.preview_view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.custom_toolbar_layout).getVisibility());

        AppPreferences.getInstance().setAutoSlide(true);
        // With auto-slide enabled, the s3_layout row in auto-play mode starts the slideshow after
        // about 3 s idle: it is hidden at 2.9 s and shown by 3.1 s.
        chooseSlideTime(viewer, true, R.id.s3_layout);
        PhotoPreviewActivity idleViewer = openViewerAt(2);
        SlideView idleSlides = idleViewer.findViewById(R.id.preview_slideView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, idleSlides.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, idleSlides.getVisibility());
        assertEquals("blue.jpg", new File(idleSlides.getCurrentImage().getFilePath()).getName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The slideshow starts from the open picture, blue.jpg (the last one), and 5 s later wraps
        // round to red.jpg, the first.
        assertEquals("red.jpg", new File(idleSlides.getCurrentImage().getFilePath()).getName());
    }

    /** Sets the slide time (or the auto-play delay) as the settings screen's dialog does. */
    private static void chooseSlideTime(PhotoPreviewActivity activity, boolean autoPlay, int row) throws Exception {
        // The last constructor argument is passed as null; the dialog is shown and confirmed on
        // the viewer itself, and its choice is read back through the settings.
        SlideTimeDialog dialog = new SlideTimeDialog(activity, autoPlay, null);
        dialog.show();
        click(dialog.findViewById(row));
        click(dialog.findViewById(R.id.dialog_confirm));
    }

    /**
     * Reduces entities to their file paths so the lists can be compared with assertEquals.
     */
    private static List<String> paths(List<ImageEntity> images) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            paths.add(image.getFilePath());
        }
        return paths;
    }

    /** The colour at the centre of the current page's picture, once it has loaded. */
    private static int shownColor(PhotoPreviewActivity viewer) throws Exception {
        // The picture decodes asynchronously, so the test waits until the view reports it is ready
        // before reading the bitmap.
        waitFor(() -> currentImage(viewer).isReady());
        Bitmap bitmap = ((BitmapDrawable) currentImage(viewer).getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Rounds each channel to 0 or 255 at a threshold of 128, so JPEG noise still matches a
        // pure colour; for example, a centre pixel of (250, 3, 1) becomes Color.RED.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }

    private static float scale(ScaleImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Index 0 of the 3x3 image matrix is its horizontal scale factor, which the zoom check
        // compares.
        return values[0];
    }

    /**
     * A plain tap at the view's centre, with the up event 50 ms after the down event; callers
     * choose the start time so that two taps can form a double tap or stay apart.
     */
    private static void tap(View view, long time) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
