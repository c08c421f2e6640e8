/*
 * Drives an on-screen GLSurfaceView through a GlRenderer, and renders the same filter and bitmap
 * offscreen to produce a filtered Bitmap. One filter object is shared between the view renderer
 * and a temporary offscreen renderer. process therefore has the GL thread destroy the filter and
 * waits for it, renders the filter into a PixelBuffer, then hands it back through
 * restoreViewFilter. attachView must come first for anything to show on screen. setBitmap and
 * setFilter only queue work that runs on the next drawn frame.
 */
package app.editor.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import app.editor.gl.effect.EffectItem;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GlImageProcessor {
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private final GlRenderer renderer;
    private EffectItem filter;
    private Bitmap bitmap;
    private GLSurfaceView glView;

    private ScaleType scaleType = ScaleType.CENTER_INSIDE;

    public GlImageProcessor(final Context context) {
        if (!isGlEsSupported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        // Starts with a base EffectItem, so the renderer has a filter to draw from the first
        // frame.
        filter = new EffectItem();
        renderer = new GlRenderer(filter);
    }

    private boolean isGlEsSupported(final Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is version 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * The texture delete is only queued and runs when the GL thread next draws, which
     * requestRender triggers. Dropping the bitmap reference stops restoreViewFilter from uploading
     * it again.
     */
    public void release() {
        renderer.deleteTexture();
        bitmap = null;
        requestRender();
    }

    /**
     * Renders the bitmap last passed to setBitmap offscreen, and returns null when none is set.
     */
    public Bitmap getBitmap() {
        return process(bitmap);
    }
    /**
     * With a view attached, this blocks the caller until the GL thread has deleted the view
     * texture and destroyed the filter, both queued to run in one frame. It must not be called on
     * the GL thread, because the wait would then block the very thread that has to run the notify.
     */
    public Bitmap process(final Bitmap bitmap) {
        if(glView!=null) {
            renderer.deleteTexture();
            renderer.enqueue(new Runnable() {
                @Override
                public void run() {
                    synchronized (filter) {
                        filter.destroy();
                        filter.notify();
                    }
                }
            });
            boolean interrupted = false;
            // requestRender is called while holding the filter's monitor, so the GL-thread
            // runnable cannot reach notify before wait has released the lock. Without this the
            // notification could be lost and wait would never return.
            synchronized (filter) {
                requestRender();
                try {
                    filter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    interrupted = true;
                }
            }
            // The interrupt flag has been restored. The filter is handed back to the view before
            // giving up.
            if (interrupted) {
                restoreViewFilter();
                return null;
            }
        }
        // A missing or recycled bitmap returns null, but only after the destroyed filter is given
        // back to the view so the screen keeps drawing.
        if (bitmap == null || bitmap.isRecycled()) {
            if (glView != null) {
                restoreViewFilter();
            }
            return null;
        }

        // A separate renderer for the offscreen pass. Rotation is reset to NORMAL, while the
        // view's flips and this processor's scale type are copied.
        final GlRenderer renderer = new GlRenderer(filter);
        renderer.setRotationAndFlip(Rotation.NORMAL,
                this.renderer.isFlipHorizontal(), this.renderer.isFlipVertical());
        renderer.setScaleType(scaleType);

        // The PixelBuffer is sized to the bitmap, so the output has the input's width and height.
        final PixelBuffer offscreenRenderer = new PixelBuffer(
                bitmap.getWidth(), bitmap.getHeight());
        offscreenRenderer.setRenderer(renderer);

        renderer.setImage(bitmap, false);
        final Bitmap result = offscreenRenderer.getBitmap();
        // Frees what the offscreen pass created for the filter and texture before the PixelBuffer
        // is destroyed. The filter is then handed back to the view renderer.
        filter.destroy();
        renderer.deleteTexture();
        offscreenRenderer.destroy();
        restoreViewFilter();
        return result;
    }

    private void restoreViewFilter() {
        // Hands the filter back to the view renderer so it is re-initialised on the GL thread. The
        // bitmap is uploaded again because its texture was deleted in process().
        this.renderer.setFilter(filter);
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.renderer.setImage(this.bitmap, false);
        }
        requestRender();
    }

    public EffectItem getFilter() {
        return filter;
    }

    public void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    public void setBackgroundColor(float r, float g, float b) {
        renderer.setBackgroundColor(r, g, b);
    }

    /**
     * The swap happens on the GL thread at the next frame, where GlRenderer.setFilter destroys the
     * previous filter.
     */
    public void setFilter(EffectItem filter) {
        this.filter = filter;
        renderer.setFilter(this.filter);
    }

    /**
     * Asks for an RGBA8888 surface with a 16-bit depth buffer and no stencil. With
     * RENDERMODE_WHEN_DIRTY, frames, and with them queued GL work, run only after requestRender.
     */
    public void attachView(final GLSurfaceView view) {
        glView = view;
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.requestRender();
    }

    /**
     * Uploads only when a different Bitmap object is passed. The same object with changed pixels
     * is not uploaded again.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            renderer.setImage(this.bitmap,false);
        }
    }

}
