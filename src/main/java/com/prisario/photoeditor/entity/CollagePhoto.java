/*
 * Holds one collage cell's source path and its edits, which start as no rotation, no flip and null
 * filters because the constructor sets only the path.
 */
package com.prisario.photoeditor.entity;

import app.editor.gl.effect.EffectItem;

/**
 * A photo placed in the collage, with its own edits: rotation in steps of 90 degrees, flips, the
 * chosen filter and the adjust group.
 */
public class CollagePhoto {
    private String path;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private EffectItem filter;
    private EffectItem adjustFilter;

    public CollagePhoto(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Each call adds a quarter turn and wraps with modulo, so the value cycles 0, 90, 180, 270, 0
     * and four calls bring the photo back.
     */
    public void rotate() {
        rotation = (rotation + 90) % 360;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /**
     * Only one axis is toggled, so calling it twice with the same argument undoes the flip.
     */
    public void flip(boolean vertical) {
        if (vertical) {
            flipVertical = !flipVertical;
        } else {
            flipHorizontal = !flipHorizontal;
        }
    }

    public EffectItem getFilter() {
        return filter;
    }

    public void setFilter(EffectItem filter) {
        this.filter = filter;
    }

    public EffectItem getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(EffectItem adjustFilter) {
        this.adjustFilter = adjustFilter;
    }
}
