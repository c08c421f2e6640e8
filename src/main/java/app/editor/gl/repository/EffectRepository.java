package app.editor.gl.repository;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.editor.gl.category.EffectCategory;
import app.editor.gl.effect.DownloadableEffectItem;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.effect.MatrixEffectItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import photo.view.hd.gallery.R;

/**
 * The filter packs. Category 0 is the "original" entry, whose only item is the none item.
 * Category 1 (built in) lists the none item first and then its colour-matrix effects; category 2
 * lists lookup-table effects that are downloaded on first use.
 */
public class EffectRepository {
    /**
     * Each row of four is the weights of one output channel (r, g, b, a) over the input r, g, b, a.
     */
    private static final float[][] CLASSIC_MATRICES = {
            // sepia
            {0.3588f, 0.7044f, 0.1368f, 0f, 0.2990f, 0.5870f, 0.1140f, 0f, 0.2392f, 0.4696f, 0.0912f, 0f, 0f, 0f, 0f, 1f},
            // mono
            {0.299f, 0.587f, 0.114f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0f, 0f, 0f, 1f},
            // warm
            {1.1f, 0f, 0f, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f, 0.85f, 0f, 0f, 0f, 0f, 1f},
            // cool
            {0.9f, 0f, 0f, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f, 1.15f, 0f, 0f, 0f, 0f, 1f},
            // faded
            {0.6f, 0.3f, 0.1f, 0f, 0.2f, 0.7f, 0.1f, 0f, 0.2f, 0.2f, 0.5f, 0f, 0f, 0f, 0f, 1f},
            // vivid: saturation 1.4 around the luminance
            {1.315f, -0.286f, -0.029f, 0f, -0.085f, 1.114f, -0.029f, 0f, -0.085f, -0.286f, 1.371f, 0f, 0f, 0f, 0f, 1f},
    };
    private static final int FILM_COUNT = 6;

    private final List<EffectCategory> categories = new ArrayList<>();
    private final List<List<EffectItem>> items = new ArrayList<>();
    private final EffectItem noneItem;

    public EffectRepository(Context context) {
        noneItem = new EffectItem();
        noneItem.setThumbRes(R.drawable.icon_none);

        categories.add(new EffectCategory(R.drawable.icon_none, R.string.filter_original,
                ContextCompat.getColor(context, R.color.filter_original), ""));
        List<EffectItem> original = new ArrayList<>();
        original.add(noneItem);
        items.add(original);

        categories.add(new EffectCategory(R.drawable.filter_classic, R.string.filter_classic,
                ContextCompat.getColor(context, R.color.filter_classic), "CL"));
        List<EffectItem> classic = new ArrayList<>();
        classic.add(noneItem);
        for (float[] matrix : CLASSIC_MATRICES) {
            EffectItem item = new MatrixEffectItem(matrix);
            item.setThumbRes(R.drawable.filter_classic);
            classic.add(item);
        }
        items.add(classic);

        categories.add(new EffectCategory(R.drawable.filter_film, R.string.filter_film,
                ContextCompat.getColor(context, R.color.filter_film), "FM"));
        List<EffectItem> film = new ArrayList<>();
        for (int i = 1; i <= FILM_COUNT; i++) {
            EffectItem item = new DownloadableEffectItem(String.format(Locale.US, "filter/film_%02d.png", i));
            item.setThumbRes(R.drawable.filter_film);
            film.add(item);
        }
        items.add(film);
    }

    public List<EffectCategory> getCategories() {
        return categories;
    }

    public List<EffectItem> getItems(int categoryIndex) {
        return items.get(categoryIndex);
    }

    public EffectItem getNoneItem() {
        return noneItem;
    }

    /**
     * The first category that lists the item, so the none item gives 0; -1 when no category does.
     */
    public int getCategoryIndex(EffectItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).contains(item)) {
                return i;
            }
        }
        return -1;
    }
}
