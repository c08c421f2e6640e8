/*
 * Wraps a GPUImageScreenBlendFilter in FilterWrapper; the texture is that filter's second input,
 * set and recycled through casts that rely on filter being the two-input blend passed to super.
 */
package app.editor.gl;

import android.graphics.Bitmap;

import app.editor.gl.effect.FilterWrapper;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Texture effect: a texture bitmap screen-blended over the image.
 */
public class GpuEffectItem extends FilterWrapper {

    public GpuEffectItem() {
        super(new GPUImageScreenBlendFilter());
    }

    public void setTextureBitmap(Bitmap bitmap) {
        ((GPUImageTwoInputFilter) filter).setBitmap(bitmap);
    }

    public void releaseBitmap() {
        ((GPUImageTwoInputFilter) filter).recycleBitmap();
    }
}
