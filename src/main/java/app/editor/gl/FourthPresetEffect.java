/*
 * PresetEffect on the saturation uniform: progress p gives 0.02p, so the default 50 gives 1,
 * leaving colours unchanged, and 25 gives 0.5.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Saturation, centred: grey at 0, twice the colour at 100.
 */
public class FourthPresetEffect extends PresetEffect {
    public FourthPresetEffect() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER, "saturation", 50, 0f, 2f);
    }
}
