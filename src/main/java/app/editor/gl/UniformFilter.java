package app.editor.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Slider filter that drives one float uniform: progress p sends base + p/divisor, and 0 is both
 * the default and the value where isZero holds.
 */
public abstract class UniformFilter extends AdjustableFilter {
    private final String uniformName;
    private final float base;
    private final float divisor;
    private int location;
    private int progress;

    public UniformFilter(String fragmentShader, String uniformName, float base, float divisor) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.uniformName = uniformName;
        this.base = base;
        this.divisor = divisor;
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
        setFloat(location, base + progress / divisor);
    }

    @Override
    public void onInit() {
        super.onInit();
        location = GLES20.glGetUniformLocation(getProgram(), uniformName);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the slider value.
        setProgress(progress);
    }
}
