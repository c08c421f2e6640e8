package app.editor.gl;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Progress p sets contrast 1 + p/100: 0 leaves the image as it is, 100 doubles the contrast.
 */
public class ContrastFilter extends UniformFilter {
    public ContrastFilter() {
        super(GPUImageContrastFilter.CONTRAST_FRAGMENT_SHADER, "contrast", 1f, 100f);
    }
}
