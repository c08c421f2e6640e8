package app.editor.gl.effect;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Lets a GPUImage filter stand where the editor expects an EffectItem: every GL step is passed on
 * to the wrapped filter, which draws with its own program.
 */
public class FilterWrapper extends EffectItem {
    protected final GPUImageFilter filter;

    public FilterWrapper(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onInit() {
        super.onInit();
        filter.ifNeedInit();
    }

    @Override
    public void onDestroy() {
        filter.destroy();
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
