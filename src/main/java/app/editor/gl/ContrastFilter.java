package app.editor.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Progress p sets contrast 1 + p/100: 0 leaves the image as it is, 100 doubles the contrast.
 */
public class ContrastFilter extends AdjustableFilter {
    private int contrastLocation;
    private int progress;

    public ContrastFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER);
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
        setFloat(contrastLocation, 1f + progress / 100f);
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the slider value.
        setProgress(progress);
    }
}
