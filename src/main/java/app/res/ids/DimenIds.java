/*
 * Dimension resource ids as constants; each holds an id, turned into pixels through Resources, for
 * example getDimensionPixelSize.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Dimension resource ids, taken from R.
 */
public final class DimenIds {

    /**
     * adjust_item_width and adjustItemWidth are two distinct resources, so changing one leaves the
     * other.
     */
    public static final int adjust_item_width = R.dimen.adjust_item_width;
    public static final int adjustItemWidth = R.dimen.adjustItemWidth;
    public static final int adjustTabWidth = R.dimen.adjustTabWidth;
    public static final int color_item_space = R.dimen.color_item_space;
    public static final int dialogPadding = R.dimen.dialogPadding;
    public static final int draw_color_spacing = R.dimen.draw_color_spacing;
    public static final int effectItemSpacing = R.dimen.effectItemSpacing;
    public static final int frame_item_space = R.dimen.frame_item_space;
    /**
     * item_spacing and itemSpacing are likewise distinct, as are both from effectItemSpacing.
     */
    public static final int item_spacing = R.dimen.item_spacing;
    public static final int itemSpacing = R.dimen.itemSpacing;
    public static final int panelShowOffset = R.dimen.panelShowOffset;
    public static final int pattern_spacing = R.dimen.pattern_spacing;
    public static final int previewSpacing = R.dimen.previewSpacing;
    /**
     * tab_item_width is a different resource from adjustTabWidth above.
     */
    public static final int tab_item_width = R.dimen.tab_item_width;

}
