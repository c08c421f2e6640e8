/*
 * PresetEffect on the white-balance shader's temperature uniform: progress p gives -0.5 + p/100,
 * so 0 gives -0.5, 50 gives 0 and 100 gives 0.5.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Temperature, centred: cooler below 50, warmer above.
 */
public class FifthPresetEffect extends PresetEffect {
    public FifthPresetEffect() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageWhiteBalanceFilter.WHITE_BALANCE_FRAGMENT_SHADER, "temperature", 50, -0.5f, 0.5f);
    }
}
