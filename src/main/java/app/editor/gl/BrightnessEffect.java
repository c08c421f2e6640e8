package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import photo.view.hd.gallery.R;

/**
 * Lights the spot: the value is the slider's 0 to 100 (50 at the start), and the shader adds value/200 inside the spot.
 */
public class BrightnessEffect extends MouseFilter {
    private int brightnessLocation;
    private float brightness = 50f;

    public BrightnessEffect(Context context) {
        super(context, R.raw.spot_brightness);
    }

    @Override
    public void applyValue(float value) {
        brightness = value;
        setFloat(brightnessLocation, brightness);
    }

    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the value.
        setFloat(brightnessLocation, brightness);
    }
}
