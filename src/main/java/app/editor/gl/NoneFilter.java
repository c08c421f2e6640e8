package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * The "light" item: progress p brightens by p/330, so 100 adds about 0.3 to each channel.
 */
public class NoneFilter extends UniformFilter {
    public NoneFilter() {
        super(GPUImageBrightnessFilter.BRIGHTNESS_FRAGMENT_SHADER, "brightness", 0f, 330f);
    }
}
