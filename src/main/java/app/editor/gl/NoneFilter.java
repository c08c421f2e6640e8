package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The "light" item: progress p brightens by p/330, so 100 adds about 0.3 to each channel.
 */
public class NoneFilter extends PresetEffect {
    public NoneFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageBrightnessFilter.BRIGHTNESS_FRAGMENT_SHADER, "brightness", 0, 0f, 100f / 330f);
    }
}
