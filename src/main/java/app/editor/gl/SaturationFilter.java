package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Progress p sets saturation 1 + p/100: 0 leaves the image as it is, 100 doubles the saturation.
 */
public class SaturationFilter extends UniformFilter {
    public SaturationFilter() {
        super(GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER, "saturation", 1f, 100f);
    }
}
