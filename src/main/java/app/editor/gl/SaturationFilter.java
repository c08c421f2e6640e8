package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Progress p sets saturation 1 + p/100: 0 leaves the image as it is, 100 doubles the saturation.
 */
public class SaturationFilter extends PresetEffect {
    public SaturationFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER, "saturation", 0, 1f, 2f);
    }
}
