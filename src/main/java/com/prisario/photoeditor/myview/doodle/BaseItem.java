/*
 * Abstract base for doodle items that holds location, pivot (x, y), size, rotation, scale, brush,
 * selector and controller. Setters store the value and pass an operation code to each listener in
 * the list. Most setters also call refresh, which invalidates the owning doodle unless refresh is
 * paused. draw renders the background first, then the content on a canvas translated to location
 * and rotated and scaled about the pivot, then the foreground on the restored canvas. Subclasses
 * supply the three drawing stages.
 */
package com.prisario.photoeditor.myview.doodle;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.prisario.photoeditor.myview.doodle.item.Brush;
import com.prisario.photoeditor.myview.doodle.item.BrushOptions;
import com.prisario.photoeditor.myview.doodle.item.Item;
import com.prisario.photoeditor.myview.doodle.item.ItemController;
import com.prisario.photoeditor.myview.doodle.item.ItemListener;
import com.prisario.photoeditor.myview.doodle.item.ItemSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体对象基类
 */
public abstract class BaseItem implements Item, ItemListener {

    /**
     * Translation origin for drawContent.
     */
    private PointF location = new PointF();

    private float size;

    private float rotation;

    private float scale;

    private boolean visible = true;

    /**
     * Bounds applied by setScale.
     */
    private float maxScale = 100f;

    private float minScale = 0.01f;

    private boolean refreshPaused = false;

    /**
     * Pivot for rotation and scale, in the same coordinates as location.
     */
    private float x;

    private float y;

    private Brush brush;

    private ItemSelector selector;

    private BrushOptions doodle;

    private ItemController controller;

    private List<ItemListener> listeners = new ArrayList<>();

    /**
     * Scale starts at 1, and the doodle is bound before onBind runs.
     */
    public BaseItem(BrushOptions doodle, ItemCallback callback) {
        this.scale = 1.0f;
        setDoodle(doodle);
        if (callback != null) {
            callback.onBind();
        }
    }

    public ItemSelector getSelector() {
        return selector;
    }

    public float getSize() {
        return size;
    }

    public void refresh() {
        // the doodle is not invalidated while the flag set by pauseRefresh() is on
        if (!refreshPaused && doodle != null) {
            doodle.invalidate();
        }
    }

    /**
     * Notifies with code 4 but does not refresh; setX does the same with code 3.
     */
    public void setY(float y) {
        this.y = y;
        notifyChanged(4);
    }

    /**
     * Binding is allowed only when nothing is bound yet or when clearing with null; swapping one
     * doodle for another throws.
     */
    public void setDoodle(BrushOptions doodle) {
        if (doodle == null || this.doodle == null) {
            this.doodle = doodle;
            return;
        }
        throw new RuntimeException("item's doodle object is not null");
    }

    public void setController(ItemController controller) {
        this.controller = controller;
        refresh();
    }

    /**
     * With isSetXYValue the pivot moves by the same delta: location (10,10) with pivot (15,15)
     * moved to (20,30) gives pivot (25,35), keeping its (5,5) offset.
     */
    public void setLocation(float x, float y, boolean isSetXYValue) {
        float dx = x - location.x;
        float dy = y - location.y;
        location.x = x;
        location.y = y;
        notifyChanged(7);
        if (isSetXYValue) {
            this.x += dx;
            this.y += dy;
            notifyChanged(3);
            notifyChanged(4);
        }
        refresh();
    }

    public void setSize(float size) {
        this.size = size;
        notifyChanged(5);
        refresh();
    }

    public void setSelector(ItemSelector selector) {
        this.selector = selector;
        refresh();
    }

    public void setX(float x) {
        this.x = x;
        notifyChanged(3);
    }

    @Override
    public Brush getBrush() {
        return brush;
    }

    @Override
    public ItemController getController() {
        return controller;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void moveTo(float x, float y) {
        setLocation(x, y, true);
    }

    protected abstract void drawContent(Canvas canvas);

    protected abstract void drawForeground(Canvas canvas);

    protected abstract void drawBackground(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
        int save = canvas.save();
        // Read through getLocation, so an override decides the origin.
        location = getLocation();
        canvas.translate(location.x, location.y);
        // The pivot is converted into coordinates relative to the translated origin.
        float localX = x - location.x;
        float localY = y - location.y;
        canvas.rotate(rotation, localX, localY);
        canvas.scale(scale, scale, localX, localY);
        drawContent(canvas);
        // Restoring first means the foreground is drawn without translation, rotation or scale.
        canvas.restoreToCount(save);
        drawForeground(canvas);
    }

    @Override
    public PointF getLocation() {
        return location;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public void setScale(float scale) {
        // Clamps into (0.01, 100]: 0 becomes 0.01 and 250 becomes 100.
        if (scale <= minScale) {
            scale = minScale;
        } else if (scale > maxScale) {
            scale = maxScale;
        }
        this.scale = scale;
        // Codes used by the setters: 1 scale, 2 rotation, 3 x, 4 y, 5 size, 6 brush, 7 location.
        notifyChanged(1);
        refresh();
    }

    @Override
    public void setBrush(Brush brush) {
        this.brush = brush;
        notifyChanged(6);
        refresh();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void notifyChanged(int operationType) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).notifyChanged(operationType);
        }
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        notifyChanged(2);
        refresh();
    }

    @Override
    public BrushOptions getDoodle() {
        return doodle;
    }

    /**
     * Setters still store values and notify while paused, and resumeRefresh does not trigger a
     * redraw by itself.
     */
    @Override
    public void pauseRefresh() {
        refreshPaused = true;
    }

    @Override
    public void resumeRefresh() {
        refreshPaused = false;
    }

    @Override
    public float getRotation() {
        return rotation;
    }
}
