package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Integer array resource ids (colour lists read with getIntArray), taken from R.
 */
public final class ArrayIds {

    public static final int background_colors = R.array.background_colors;
    public static final int brush_colors = R.array.brush_colors;
    public static final int draw_colors = R.array.draw_colors;
    public static final int sticker_colors = R.array.sticker_colors;

}
