/*
 * Contrast preset: GPUImage's contrast shader under PresetEffect, scaling contrast from 0.5 to
 * 1.5.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast, centred: 0.5 to 1.5 times.
 */
public class ThirdPresetEffect extends PresetEffect {
    public ThirdPresetEffect() {
        // Progress 50 sits midway, contrast 1.0, leaving the image unchanged.
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER, "contrast", 50, 0.5f, 1.5f);
    }
}
