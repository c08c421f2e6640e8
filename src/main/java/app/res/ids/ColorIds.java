/*
 * Colour resource ids as constants; each holds an id, not a colour value, so read it through
 * ContextCompat.getColor as EffectRepository does.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Colour resource ids, taken from R.
 */
public final class ColorIds {

    public static final int add_image_background = R.color.add_image_background;
    /**
     * adjustTabSelected and tab_selected are separate resources despite their similar names.
     */
    public static final int adjustTabSelected = R.color.adjustTabSelected;
    public static final int color_theme = R.color.color_theme;
    public static final int dialog_message_color = R.color.dialog_message_color;
    public static final int editor_background = R.color.editor_background;
    public static final int filterNameNormal = R.color.filterNameNormal;
    public static final int filterNameSelected = R.color.filterNameSelected;
    /**
     * frame_color_0 to frame_color_3 are four separate resources rather than an array, so a fifth
     * colour needs a new field.
     */
    public static final int frame_color_0 = R.color.frame_color_0;
    public static final int frame_color_1 = R.color.frame_color_1;
    public static final int frame_color_2 = R.color.frame_color_2;
    public static final int frame_color_3 = R.color.frame_color_3;
    public static final int iconTint = R.color.iconTint;
    public static final int imageBackground = R.color.imageBackground;
    public static final int itemSelectedColor = R.color.itemSelectedColor;
    public static final int normal_text_color = R.color.normal_text_color;
    public static final int pattern_none_background = R.color.pattern_none_background;
    public static final int progress_color = R.color.progress_color;
    /**
     * SELECTED, selected and selected_color are three distinct resources; case matters.
     */
    public static final int SELECTED = R.color.SELECTED;
    public static final int selected = R.color.selected;
    public static final int selected_color = R.color.selected_color;
    public static final int selected_text_color = R.color.selected_text_color;
    public static final int sticker_text_color = R.color.sticker_text_color;
    public static final int tab_selected = R.color.tab_selected;
    /**
     * text_normal and normal_text_color, like text_selected and selected_text_color, are distinct
     * resources.
     */
    public static final int text_normal = R.color.text_normal;
    public static final int text_selected = R.color.text_selected;
    /**
     * UNDERLINE keeps the upper-case resource name as is.
     */
    public static final int UNDERLINE = R.color.UNDERLINE;

}
