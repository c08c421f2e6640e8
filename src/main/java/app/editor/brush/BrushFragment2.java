/*
 * Runs a brush editing screen over the activity's current bitmap: it builds an EditorView, routes
 * every toolbar button through one click handler, and swaps the PaintBrush the view paints with.
 * The soft brush paints a shrunk copy of the image, pattern brushes tile drawable resources, and
 * the texture brush is built on a background thread and installed on the UI thread. The seek bar
 * maps progress to a stroke size through progressToSize, and a RoundThumbView preview shows only
 * while the bar is dragged. Undo and redo counts from the view dim the buttons, and applying
 * replaces the activity's bitmap and leaves the screen. Brush bitmaps and the image cache are
 * recycled in onDestroy, and a destroyed flag makes a late texture result free itself instead of
 * being installed.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.util.ImageCache;
import app.photo.editor.util.task.BackgroundTask;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.RoundThumbView;
import com.prisario.photoeditor.myview.doodle.BrushController;
import com.prisario.photoeditor.myview.doodle.DrawMode;
import com.prisario.photoeditor.myview.doodle.EditorCallback;
import com.prisario.photoeditor.myview.doodle.EditorView;
import com.prisario.photoeditor.myview.doodle.PaintBrush;
import com.prisario.photoeditor.myview.doodle.PaintHistory;
import com.prisario.photoeditor.myview.doodle.Tool;
import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.Item;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;
import com.lb.library.ScreenUtil;

public class BrushFragment2 extends Fragment implements View.OnTouchListener, View.OnClickListener, EditorView.HistoryListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onAttach; the cast throws ClassCastException if the host is not a
     * PhotoEditorActivity.
     */
    private PhotoEditorActivity activity;
    /**
     * A tool whose paint and stroke hooks do nothing. Every brush builder installs it before
     * preparing a brush.
     */
    private EmptyPainter emptyPainter;
    private FrameLayout previewContainer;
    private AppCompatSeekBar seekBar;
    private TextView progressText;
    private ImageView eraserSelector;
    private View undo;
    private View redo;
    private EditorView editorView;
    /**
     * Created at the end of onCreateView and used only for the texture brush. It is released in
     * onDestroy, or by the texture callback when a build outlives the fragment.
     */
    private ImageCache imageCache;
    private PaintBrush softPaintBrush;
    private PaintBrush textPaintBrush;
    /**
     * Tool button currently highlighted. The eraser toggles on top of it, and turning the eraser
     * off clicks this view again to restore its brush.
     */
    private View selectedView;
    /**
     * Created on the first drag. While it is null, onProgressChanged ignores changes, so size
     * updates only start after the user first touches the bar.
     */
    private RoundThumbView sizePreview;
    /**
     * True while the texture task runs. It blocks a second build and stops onDestroy from
     * releasing imageCache while the task may still use it.
     */
    private boolean textureBuilding;
    private boolean destroyed;

    private PaintBrush createSoftBrush(int maxSize) {
        int width = editorView.getBitmap().getWidth();
        int height = editorView.getBitmap().getHeight();
        // Block size grows with the image's width relative to the screen. For example, width 2160
        // on a 1080 screen with maxSize 30 gives 2 × 30 = 60, truncated to int.
        int scaleWidth = (int) (((float) width / ScreenUtil.getScreenWidth(activity)) * maxSize);
        editorView.setTool(emptyPainter);
        // Shrink the image, then scale it back up so the brush paints a coarse copy of it
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f / scaleWidth, 1.0f / scaleWidth);
        // With the scale of 1/60 from the example, a 2160-wide image becomes a 36-wide bitmap.
        // filter=false skips bilinear smoothing.
        Bitmap brushBitmap = Bitmap.createBitmap(editorView.getBitmap(), 0, 0, width, height, matrix, false);
        matrix.reset();
        matrix.setScale(scaleWidth, scaleWidth);
        // The up-scaling matrix is passed with the small bitmap, so each of its pixels spans
        // scaleWidth image pixels per side when drawn through it.
        PaintBrush paintBrush = new PaintBrush(brushBitmap, matrix);
        paintBrush.setScale(scaleWidth);
        return paintBrush;
    }

    private PaintBrush createPatternBrush(int patternId) {
        editorView.setTool(emptyPainter);
        Bitmap originBitmap = editorView.getBitmap();
        // Scale is capped at 1. A 540-wide image on a 1080 screen gives 0.5, so the matrix doubles
        // the tile size. A 2160-wide image caps at 1, so the tile is drawn unscaled.
        float scale = (float) originBitmap.getWidth() / ScreenUtil.getScreenWidth(activity);
        if (scale > 1)
            scale = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Each call decodes a fresh ARGB_8888 bitmap, so every pattern click builds a new brush.
        Bitmap patternBitmap = BitmapFactory.decodeResource(activity.getResources(), patternId, options);
        Matrix matrix = new Matrix();
        matrix.setScale(1f / scale, 1f / scale);
        PaintBrush bitmapBrush = new PaintBrush(patternBitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapBrush.setScale(scale);
        return bitmapBrush;
    }

    private PaintBrush createTextureBrush(int size) {
        editorView.setTool(emptyPainter);
        // Runs inside the background task from onClick. The size and the fixed 6 go to
        // ImageCache.createTexture along with the current image.
        return new PaintBrush(imageCache.createTexture(editorView.getBitmap(), size, 6));
    }

    public float progressToSize(int progress) {
        // Progress is offset by 20 and halved before the view's scale factor is applied. Progress
        // 0 gives 10 × factor, and progress 40 gives 30 × factor.
        return (progress + 20) / 2.0f * editorView.getScaleFactor();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds.brush_eraser) {
            if (eraserSelector.isSelected()) {
                eraserSelector.setSelected(false);
                // Clicking the stored tool again reinstalls its brush, and selectTool clears the
                // eraser state.
                onClick(selectedView);
            } else {
                eraserSelector.setSelected(true);
                editorView.setTool(Tool.ERASER);
                // Only the highlight is removed. selectedView is kept so the next eraser click can
                // return to it.
                setToolHighlight((ImageView) selectedView, false);
            }
        } else if (viewId == ResourceIds.brush_soft) {
            if (softPaintBrush == null)
                softPaintBrush = createSoftBrush(30);
            editorView.setTool(Tool.BRUSH);
            editorView.setPaintBrush(softPaintBrush);
            selectTool(v);
        } else if (viewId == ResourceIds.brush_texture) {
            editorView.setTool(Tool.BRUSH);
            // Tool and highlight switch at once. The previous brush stays active until the built
            // texture arrives in the callback.
            selectTool(v);
            if (textPaintBrush == null) {
                // A second click during a build returns early. The callback will still install the
                // first result.
                if (textureBuilding)
                    return;
                textureBuilding = true;
                // Build the texture off the UI thread, then apply it on the UI thread
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final PaintBrush brush = createTextureBrush(5);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textureBuilding = false;
                                // onDestroy skipped releasing imageCache because a build was
                                // running, so this callback must free both the brush bitmap and
                                // the cache itself.
                                if (destroyed) {
                                    brush.getBitmap().recycle();
                                    imageCache.release();
                                    return;
                                }
                                textPaintBrush = brush;
                                editorView.setPaintBrush(textPaintBrush);
                            }
                        });
                    }
                });
            } else {
                editorView.setPaintBrush(textPaintBrush);
            }
        } else if (viewId == ResourceIds.back) {
            activity.onBackPressed();
        } else if (viewId == ResourceIds.brush_save) {
            editorView.save();
        } else if (viewId == ResourceIds.brush_pattern_1) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_1));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_2) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_2));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_3) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_3));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_4) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_4));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_5) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_5));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_6) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_6));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_7) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_7));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_8) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_8));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_9) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_9));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_10) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_10));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_11) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_11));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_12) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_12));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_pattern_13) {
            editorView.setPaintBrush(createPatternBrush(DrawableIds.brush_pattern_13));
            selectTool(v);
        } else if (viewId == ResourceIds.brush_undo) {
            editorView.undo();
        } else if (viewId == ResourceIds.brush_redo) {
            editorView.redo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(LayoutIds.fragment_mosaic, null);
        view.setOnTouchListener(this);
        Bitmap originBitmap = activity.getCurrentBitmap();
        progressText = view.findViewById(ResourceIds.brush_size_text);
        seekBar = view.findViewById(ResourceIds.brush_size_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        eraserSelector = view.findViewById(ResourceIds.brush_eraser);
        eraserSelector.setOnClickListener(this);
        // The soft brush button starts as the selected, highlighted tool.
        selectedView = view.findViewById(ResourceIds.brush_soft);
        selectedView.setOnClickListener(this);
        setToolHighlight((ImageView) selectedView, true);
        view.findViewById(ResourceIds.brush_texture).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_1).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_2).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_3).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_4).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_5).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_6).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_7).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_8).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_9).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_10).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_11).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_12).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_pattern_13).setOnClickListener(this);
        view.findViewById(ResourceIds.back).setOnClickListener(this);
        view.findViewById(ResourceIds.brush_save).setOnClickListener(this);
        undo = view.findViewById(ResourceIds.brush_undo);
        undo.setOnClickListener(this);
        // Undo and redo start dimmed and disabled. This matches the zero-count state in
        // updateUndoRedoState.
        undo.setAlpha(0.4f);
        undo.setEnabled(false);
        redo = view.findViewById(ResourceIds.brush_redo);
        redo.setOnClickListener(this);
        redo.setAlpha(0.4f);
        redo.setEnabled(false);
        editorView = new EditorView(activity, originBitmap, true, new EditorCallback() {
            @Override
            public void onApply(BrushOptions brushOptions, Bitmap bitmap, Runnable releaseCallback) {
                // The edited bitmap replaces the activity's image, and the back press then leaves
                // this screen.
                activity.setCurrentBitmap(bitmap);
                activity.onBackPressed();
            }


            @Override
            public void onPrepareOptions(BrushOptions brushOptions) {
                // Runs once the view has its size; later sizes come from the seek bar.
                brushOptions.setSize(progressToSize(seekBar.getProgress()));
            }
        }, null);
        editorView.setHistoryListener(this);
        PaintHistory paintHistory = new PaintHistory(editorView, null);
        BrushController brushController = new BrushController(activity, paintHistory);
        // The view records strokes through a BrushController backed by a PaintHistory on the same
        // view.
        editorView.setController(brushController);

        emptyPainter = new EmptyPainter();
        // The soft brush builder below sets emptyPainter again, so only the click handlers in this
        // class install Tool.BRUSH or Tool.ERASER.
        editorView.setTool(emptyPainter);
        editorView.setDrawMode(DrawMode.HAND_WRITE);
        previewContainer = view.findViewById(ResourceIds.brush_container);
        previewContainer.addView(editorView);
        softPaintBrush = createSoftBrush(30);
        editorView.setPaintBrush(softPaintBrush);
        // Must exist before any texture click, which can happen only after this view is returned.
        imageCache = new ImageCache(activity);
        return view;
    }

    @Override
    public void onDestroy() {
        // Set first, so a texture task that finishes later sees it and recycles its own result.
        destroyed = true;
        // The recycled check and nulling keep a bitmap from being recycled twice.
        if (softPaintBrush != null && !softPaintBrush.getBitmap().isRecycled()) {
            softPaintBrush.getBitmap().recycle();
            softPaintBrush = null;
        }
        if (textPaintBrush != null && !textPaintBrush.getBitmap().isRecycled()) {
            textPaintBrush.getBitmap().recycle();
            textPaintBrush = null;
        }
        // When a build is still running, the release is left to the texture callback.
        if (imageCache != null && !textureBuilding)
            imageCache.release();
        super.onDestroy();
    }

    @Override
    public void updateUndoRedoState(final int undoCount, final int redoCount) {
        // Zero counts give 0.4 alpha and a disabled button, the same as the initial state set in
        // onCreateView.
        undo.setAlpha(undoCount > 0 ? 1 : 0.4f);
        undo.setEnabled(undoCount > 0);
        redo.setAlpha(redoCount > 0 ? 1 : 0.4f);
        redo.setEnabled(redoCount > 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (sizePreview != null) {
            float size = progressToSize(progress);
            // The preview circle's radius is half the stroke size. The text shows the raw
            // progress, not the computed size.
            sizePreview.setRadius(size / 2);
            editorView.setSize(size);
            progressText.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (sizePreview == null) {
            sizePreview = new RoundThumbView(activity);
            // The preview is sized for progress max + 10 so the largest radius fits. For max 100
            // that gives (110 + 20) / 2 = 65 × factor. this.seekBar is used because the parameter
            // shadows the field.
            int previewSize = (int) progressToSize(this.seekBar.getMax() + 10);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewSize, previewSize, Gravity.CENTER);
            sizePreview.setLayoutParams(params);
        }
        // Added on each drag start and removed on each stop. Without that pairing, adding a view
        // that already has a parent throws IllegalStateException.
        previewContainer.addView(sizePreview);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        previewContainer.removeView(sizePreview);
    }

    // Consume all touches so they do not reach views below the fragment
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private void selectTool(View toolView) {
        // Every tool button is cast to ImageView, so each one registered with this handler must be
        // an ImageView.
        setToolHighlight((ImageView) selectedView, false);
        selectedView = toolView;
        setToolHighlight((ImageView) toolView, true);
        // Choosing any tool turns the eraser off.
        eraserSelector.setSelected(false);
    }

    private void setToolHighlight(ImageView imageView, boolean highlight) {
        if (highlight) {
            // A highlighted tool shows the selection drawable, and an unhighlighted one shows no
            // image drawable.
            imageView.setImageResource(DrawableIds.brush_selected);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    // Selector that leaves the paint and canvas untouched
    private class EmptyPainter implements ItemSelector {

        @Override
        public ItemSelector copy() {
            // It holds no state, so one instance can serve as its own copy.
            return this;
        }

        @Override
        public void applyPaint(Item item, Paint paint) {
        }

        @Override
        public void drawStroke(Canvas canvas, BrushOptions brushOptions) {

        }
    }
}
