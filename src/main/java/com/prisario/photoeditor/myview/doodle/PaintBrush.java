/*
 * Sets up a Paint either with a solid colour or with a bitmap shader, tiled per axis (mirror by
 * default) and transformed by an optional matrix. applyTo first sets the brush's mask filter if it
 * has one, then the colour or the shader. Only bitmap brushes build a blur filter; scale is stored
 * and copied but applyTo never reads it.
 */
package com.prisario.photoeditor.myview.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.prisario.photoeditor.myview.doodle.item.Brush;
import com.prisario.photoeditor.myview.doodle.item.Item;

/**
 * 绘制基本笔刷
 */
public class PaintBrush implements Brush {

    private Bitmap bitmap;

    private Matrix matrix;

    private int color;

    private float scale = 1;

    private BrushType type;

    private BlurMaskFilter blurFilter;

    private Shader.TileMode tileX = Shader.TileMode.MIRROR;

    private Shader.TileMode tileY = Shader.TileMode.MIRROR;

    // 颜色
    public PaintBrush(int color) {
        type = BrushType.COLOR;
        this.color = color;
    }

    // 位图
    public PaintBrush(Bitmap bitmap) {
        this(bitmap, null);
    }

    // 位图加变换矩阵
    public PaintBrush(Bitmap bitmap, Matrix matrix) {
        this(bitmap, matrix, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    // 位图加变换矩阵，边缘模式
    public PaintBrush(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        type = BrushType.BITMAP;
        this.matrix = matrix;
        this.bitmap = bitmap;
        this.tileX = tileX;
        this.tileY = tileY;
        // An 8px normal blur softens the edges of bitmap strokes.
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    }

    @Override
    public Brush copy() {
        PaintBrush brush;
        if (type == BrushType.COLOR) {
            brush = new PaintBrush(color);
        } else {
            // The copy shares the same bitmap reference and, going through the constructor, gets a
            // new blur filter with mirror tiling until the next lines apply the copied tile modes.
            brush = new PaintBrush(bitmap);
        }
        brush.tileX = tileX;
        brush.tileY = tileY;
        brush.matrix = new Matrix(matrix);
        brush.scale = scale;
        return brush;
    }

    @Override
    public void applyTo(Item item, Paint paint) {
        if (blurFilter != null) {
            // Only ever sets a filter, so a colour brush leaves any mask filter the paint already
            // has.
            paint.setMaskFilter(blurFilter);
        }
        if (type == BrushType.COLOR) {
            paint.setColor(color);
            // Clears any shader left by a bitmap brush so the solid colour is what gets painted.
            paint.setShader(null);
        } else if (type == BrushType.BITMAP) {
            // A new shader on every call, so a matrix passed to setMatrix applies on the next
            // applyTo.
            BitmapShader shader = new BitmapShader(bitmap, tileX, tileY);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScale() {
        return scale;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public BrushType getType() {
        return type;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public enum BrushType {
        COLOR, BITMAP
    }
}
