package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.editor.gl.GlImageProcessor;
import app.editor.gl.effect.EffectItem;

/**
 * Shows a bitmap through the current filter. The GL surface is a child, so hiding this view keeps
 * the surface and its GL thread alive, and the processor can still render the saved bitmap.
 */
public class GPUImageView extends FrameLayout {
    private final GlImageProcessor processor;
    private float ratio;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GLSurfaceView surfaceView = new GLSurfaceView(context);
        addView(surfaceView);
        processor = new GlImageProcessor(context);
        processor.attachView(surfaceView);
    }

    /**
     * With a ratio (width over height) set, the view takes the largest size of that shape that
     * fits the space it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width / ratio < height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setImage(Bitmap bitmap) {
        processor.setBitmap(bitmap);
        processor.requestRender();
    }

    public EffectItem getFilter() {
        return processor.getFilter();
    }

    public void setFilter(EffectItem filter) {
        processor.setFilter(filter);
        processor.requestRender();
    }

    public void requestRender() {
        processor.requestRender();
    }

    /**
     * Channels from 0 to 1. The colour is read when the GL surface is created.
     */
    public void setClearColor(float red, float green, float blue) {
        processor.setBackgroundColor(red, green, blue);
    }

    public GlImageProcessor getProcessor() {
        return processor;
    }
}
