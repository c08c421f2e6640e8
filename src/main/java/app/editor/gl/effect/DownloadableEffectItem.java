package app.editor.gl.effect;

import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadManager2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Pack item whose colour lookup table (a 512x512 image) is downloaded under its key. The table is
 * read from the downloaded file when the item is first drawn.
 */
public class DownloadableEffectItem extends FilterWrapper {
    private final String downloadKey;

    public DownloadableEffectItem(String downloadKey) {
        super(new GPUImageLookupFilter());
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    @Override
    public void onInit() {
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) filter;
        if (lookup.getBitmap() == null) {
            lookup.setBitmap(BitmapFactory.decodeFile(DownloadManager2.getFilePath(downloadKey)));
        }
        super.onInit();
    }

    @Override
    public void setIntensity(int intensity) {
        super.setIntensity(intensity);
        ((GPUImageLookupFilter) filter).setIntensity(intensity / 100f);
    }
}
