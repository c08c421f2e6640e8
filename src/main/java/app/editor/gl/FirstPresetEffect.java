/*
 * PresetEffect on the brightness shader's uniform: progress p gives -0.3 + 0.006p, so 75 gives
 * 0.15 and the default 50 gives 0.
 */
package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Brightness, centred: -0.3 to 0.3 added to each channel.
 */
public class FirstPresetEffect extends PresetEffect {
    public FirstPresetEffect() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageBrightnessFilter.BRIGHTNESS_FRAGMENT_SHADER, "brightness", 50, -0.3f, 0.3f);
    }
}
