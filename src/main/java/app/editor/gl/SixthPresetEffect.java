/*
 * Vibrance preset: GPUImage's vibrance shader under PresetEffect, ranged -1.2 to 1.2.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

/**
 * Vibrance, centred: -1.2 to 1.2.
 */
public class SixthPresetEffect extends PresetEffect {
    public SixthPresetEffect() {
        // Progress 50 sits midway, vibrance 0, leaving colours unchanged.
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageVibranceFilter.VIBRANCE_FRAGMENT_SHADER, "vibrance", 50, -1.2f, 1.2f);
    }
}
