package app.editor.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * The "light" item: progress p brightens by p/330, so 100 adds about 0.3 to each channel.
 */
public class NoneFilter extends AdjustableFilter {
    private int brightnessLocation;
    private int progress;

    public NoneFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageBrightnessFilter.BRIGHTNESS_FRAGMENT_SHADER);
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
        setFloat(brightnessLocation, progress / 330f);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the slider value.
        setProgress(progress);
    }
}
