package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Progress p sets contrast 1 + p/100: 0 leaves the image as it is, 100 doubles the contrast.
 */
public class ContrastFilter extends PresetEffect {
    public ContrastFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER, "contrast", 0, 1f, 2f);
    }
}
