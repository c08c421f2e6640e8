package app.editor.gl.effect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Pack item that recolours the image with a 4x4 colour matrix, mixed with the original by the
 * intensity: 100 is the full effect, 0 the original.
 */
public class MatrixEffectItem extends FilterWrapper {

    public MatrixEffectItem(float[] colorMatrix) {
        super(new GPUImageColorMatrixFilter(1.0f, colorMatrix));
    }

    @Override
    public void setIntensity(int intensity) {
        super.setIntensity(intensity);
        ((GPUImageColorMatrixFilter) filter).setIntensity(intensity / 100f);
    }
}
