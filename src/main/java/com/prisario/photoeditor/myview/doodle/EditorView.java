/*
 * An editing view that fits a picture into its bounds and keeps strokes drawn over it in picture
 * pixels. The controller feeds touches to a paint history, which converts points with toBitmapX
 * and toBitmapY, shows the stroke in progress through setCurrentItem and commits it with addItem.
 * Finished strokes sit in an ordered list with a separate list of undone ones; with
 * optimizeDrawing they are also painted into a copy of the picture, which undo rebuilds from
 * scratch. onSizeChanged sets the fit and, the first time only, the starting size before
 * onPrepareOptions; save() renders picture and strokes into a new bitmap for onApply.
 */
package com.prisario.photoeditor.myview.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.myview.doodle.item.Brush;
import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.Item;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture fitted to the view and keeps the strokes drawn on it, in picture pixels, with
 * undo and redo. With optimizeDrawing the finished strokes are drawn once into a copy of the
 * picture instead of on every frame. save() hands the picture with its strokes to the callback.
 */
@SuppressLint("ViewConstructor")
public class EditorView extends View implements BrushOptions {

    public interface HistoryListener {
        void updateUndoRedoState(int undoSize, int redoSize);
    }

    public interface OnPaintStateListener {
        void hideSizePreview();
    }

    private final Bitmap bitmap;
    private final boolean optimizeDrawing;
    private final EditorCallback callback;
    /**
     * Picture plus every finished stroke, only with optimizeDrawing; onDraw then draws this one
     * bitmap instead of replaying the list.
     */
    private Bitmap doodleBitmap;
    private Canvas doodleCanvas;
    private BrushController controller;
    private HistoryListener historyListener;
    private OnPaintStateListener paintStateListener;

    private final List<Item> items = new ArrayList<>();
    /**
     * Strokes taken off by undo, newest last; redo takes from the end and any new stroke clears
     * it.
     */
    private final List<Item> undoneItems = new ArrayList<>();
    /**
     * The stroke being drawn, drawn over the rest and not yet in the history.
     */
    private Item currentItem;

    private ItemSelector tool = Tool.BRUSH;
    private DrawMode drawMode = DrawMode.HAND_WRITE;
    private Brush brush = new PaintBrush(Color.RED);
    /**
     * Stroke width in picture pixels; starts as one dp's worth, set in onSizeChanged.
     */
    private float size;

    // Picture to view: scale by fitScale, then move by the offsets.
    private float fitScale = 1;
    private float offsetX;
    private float offsetY;
    private boolean ready;

    public EditorView(Context context, Bitmap bitmap, boolean optimizeDrawing, EditorCallback callback,
                      BrushController controller) {
        super(context);
        this.bitmap = bitmap;
        this.optimizeDrawing = optimizeDrawing;
        this.callback = callback;
        this.controller = controller;
        if (optimizeDrawing) {
            doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            doodleCanvas = new Canvas(doodleBitmap);
        }
    }

    public void setController(BrushController controller) {
        this.controller = controller;
    }

    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    public void setOnPaintStateListener(OnPaintStateListener paintStateListener) {
        this.paintStateListener = paintStateListener;
    }

    public void setTool(ItemSelector tool) {
        this.tool = tool;
    }

    public ItemSelector getTool() {
        return tool;
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setPaintBrush(Brush brush) {
        this.brush = brush;
    }

    public Brush getPaintBrush() {
        return brush;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * One dp of the screen in picture pixels.
     */
    public float getScaleFactor() {
        // Density over the fit scale: with density 3 and the picture drawn at 0.5, one dp is 6
        // picture pixels.
        return getResources().getDisplayMetrics().density / fitScale;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    float toBitmapX(float x) {
        // Inverse of the transform in onDraw: removes the centring offset, then divides by the
        // fit.
        return (x - offsetX) / fitScale;
    }

    float toBitmapY(float y) {
        return (y - offsetY) / fitScale;
    }

    void setCurrentItem(Item item) {
        // The size preview is hidden only as a stroke begins, going from no stroke to one.
        if (item != null && currentItem == null && paintStateListener != null) {
            paintStateListener.hideSizePreview();
        }
        currentItem = item;
        invalidate();
    }

    /**
     * A new stroke drops what was undone.
     */
    void addItem(Item item) {
        items.add(item);
        undoneItems.clear();
        if (optimizeDrawing) {
            // Only the new stroke is painted onto the cached picture, since all earlier strokes
            // are already in it.
            item.draw(doodleCanvas);
        }
        onHistoryChanged();
    }

    public void undo() {
        if (!items.isEmpty()) {
            undoneItems.add(items.remove(items.size() - 1));
            // A stroke cannot be wiped off the cached bitmap, so undo rebuilds it from the picture
            // and the remaining strokes.
            redrawItems();
            onHistoryChanged();
        }
    }

    public void redo() {
        if (!undoneItems.isEmpty()) {
            Item item = undoneItems.remove(undoneItems.size() - 1);
            items.add(item);
            // Redo only adds on top, so painting the one stroke back is enough.
            if (optimizeDrawing) {
                item.draw(doodleCanvas);
            }
            onHistoryChanged();
        }
    }

    public void save() {
        // Strokes are replayed onto a new copy, so the shown picture and the cache stay as they
        // are and editing can go on.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Item item : items) {
            item.draw(canvas);
        }
        callback.onApply(this, result, null);
    }

    private void redrawItems() {
        if (optimizeDrawing) {
            doodleBitmap.eraseColor(Color.TRANSPARENT);
            doodleCanvas.drawBitmap(bitmap, 0, 0, null);
            for (Item item : items) {
                item.draw(doodleCanvas);
            }
        }
    }

    private void onHistoryChanged() {
        invalidate();
        if (historyListener != null) {
            historyListener.updateUndoRedoState(items.size(), undoneItems.size());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the whole picture without margin, centred: a 1080x1920 view and a 2000x1000 picture
        // give 0.54, offsetX 0 and offsetY 690.
        fitScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        offsetX = (w - bitmap.getWidth() * fitScale) / 2;
        offsetY = (h - bitmap.getHeight() * fitScale) / 2;
        // Only the first layout sets the starting size and asks the callback for options, so later
        // resizes keep the chosen size.
        if (!ready) {
            ready = true;
            size = getScaleFactor();
            callback.onPrepareOptions(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(fitScale, fitScale);
        // Clips to the picture so strokes running past its edge do not draw over the empty bands
        // around it.
        canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (optimizeDrawing) {
            canvas.drawBitmap(doodleBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (Item item : items) {
                item.draw(canvas);
            }
        }
        if (currentItem != null) {
            currentItem.draw(canvas);
        }
        // The tool draws last, still in picture coordinates and inside the clip.
        tool.drawStroke(canvas, this);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a controller touches are not taken.
        return controller != null && controller.onTouchEvent(event);
    }
}
