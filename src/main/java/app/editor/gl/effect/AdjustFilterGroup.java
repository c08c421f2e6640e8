package app.editor.gl.effect;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Runs the given filters one after the other, each on the output of the one before.
 */
public class AdjustFilterGroup extends FilterWrapper {

    public AdjustFilterGroup(List<? extends GPUImageFilter> filters) {
        super(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)));
    }

    public List<GPUImageFilter> getFilters() {
        return ((GPUImageFilterGroup) filter).getFilters();
    }
}
