/*
 * Exposure preset: GPUImage's exposure shader under PresetEffect, ranged -1 to 1 stop.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/**
 * Exposure, centred: -1 to 1 stop.
 */
public class SecondPresetEffect extends PresetEffect {
    public SecondPresetEffect() {
        // Progress 50 sits midway, exposure 0, leaving the image unchanged.
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageExposureFilter.EXPOSURE_FRAGMENT_SHADER, "exposure", 50, -1f, 1f);
    }
}
