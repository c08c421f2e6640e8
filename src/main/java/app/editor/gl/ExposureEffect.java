package app.editor.gl;

import android.content.Context;
import android.opengl.GLES20;

import photo.view.hd.gallery.R;

/**
 * Exposes the spot: the value is (p + 1) / 5000 for slider p (0.0102 at the start, p = 50), and the shader scales it to about p/50 stops.
 */
public class ExposureEffect extends MouseFilter {
    private int exposureLocation;
    private float exposure = 0.0102f;

    public ExposureEffect(Context context) {
        super(context, R.raw.spot_exposure);
    }

    @Override
    public void applyValue(float value) {
        exposure = value;
        setFloat(exposureLocation, exposure);
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sent so that a rebuilt program keeps the value.
        setFloat(exposureLocation, exposure);
    }
}
