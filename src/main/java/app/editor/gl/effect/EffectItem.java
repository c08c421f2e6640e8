package app.editor.gl.effect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A shader filter of the editor. The plain instance draws the image unchanged. Items of the
 * filter packs also carry a thumbnail and an intensity from 0 to 100.
 */
public class EffectItem extends GPUImageFilter {
    private int intensity = 100;
    private int thumbRes;

    public EffectItem() {
        super();
    }

    public EffectItem(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Builds the program again in the current GL context. A new EGL context holds none of the
     * objects made in an earlier one, so they are dropped first.
     */
    public void init() {
        destroy();
        ifNeedInit();
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public void setThumbRes(int thumbRes) {
        this.thumbRes = thumbRes;
    }
}
