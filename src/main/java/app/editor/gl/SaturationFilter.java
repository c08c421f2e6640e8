package app.editor.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Progress p sets saturation 1 + p/100: 0 leaves the image as it is, 100 doubles the saturation.
 */
public class SaturationFilter extends AdjustableFilter {
    private int saturationLocation;
    private int progress;

    public SaturationFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean isZero() {
        return progress == 0;
    }

    @Override
    public int getDefaultProgress() {
        return 0;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        setFloat(saturationLocation, 1f + progress / 100f);
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the slider value.
        setProgress(progress);
    }
}
