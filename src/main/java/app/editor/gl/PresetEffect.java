package app.editor.gl;

import android.opengl.GLES20;

/**
 * Adjust item that drives one float uniform: progress p from 0 to 100 gives
 * min + (max - min) * p / 100. The default progress is the value that leaves the image unchanged;
 * 50 makes a centred slider.
 */
public class PresetEffect extends ParamFilter {
    private final String uniformName;
    private final int defaultProgress;
    private final float min;
    private final float max;
    private int progress;
    private int location;

    public PresetEffect(String vertexShader, String fragmentShader, String uniformName,
            int defaultProgress, float min, float max) {
        super(vertexShader, fragmentShader);
        this.uniformName = uniformName;
        this.defaultProgress = defaultProgress;
        this.min = min;
        this.max = max;
        progress = defaultProgress;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean isZero() {
        return progress == defaultProgress;
    }

    @Override
    public int getDefaultProgress() {
        return defaultProgress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        setFloat(location, min + (max - min) * progress / 100f);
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
