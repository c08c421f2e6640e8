/*
 * Layout resource ids as constants, each passed to an inflater or setContentView. A field's name
 * often differs from its layout's file name, and pairs with similar names can point to different
 * layouts, so check the R.layout side before reusing one.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Layout resource ids, taken from R. A field is added here once its layout exists.
 */
public final class LayoutIds {

    /**
     * adjustFragment inflates fragment_adjust_preset, a different layout from fragment_adjust
     * below.
     */
    public static final int adjustFragment = R.layout.fragment_adjust_preset;
    /**
     * effectFragment and effectListItem use the texture_effect layouts, distinct from
     * fragment_effect and item_effect.
     */
    public static final int effectFragment = R.layout.fragment_texture_effect;
    public static final int effectListItem = R.layout.item_texture_effect;
    public static final int enhanceFragment = R.layout.fragment_enhance;
    /**
     * filterFragment inflates fragment_spot, not a layout named for filters.
     */
    public static final int filterFragment = R.layout.fragment_spot;
    public static final int fragment_adjust = R.layout.fragment_adjust;
    public static final int fragment_effect = R.layout.fragment_effect;
    public static final int item_effect = R.layout.item_effect;
    /**
     * item_effect_category and filterCategoryItem below are separate layouts.
     */
    public static final int item_effect_category = R.layout.item_effect_category;
    /**
     * These three fields use upper-case names but hold ordinary layout ids.
     */
    public static final int PANEL_ASPECT_RATIO = R.layout.panel_aspect_ratio;
    public static final int PANEL_COLLAGE_ITEM = R.layout.panel_collage_item;
    public static final int ITEM_COLLAGE_TEMPLATE = R.layout.item_collage_template;
    public static final int activity_grid_collage = R.layout.activity_grid_collage;
    public static final int adjust_panel = R.layout.adjust_panel;
    public static final int background_color_item = R.layout.background_color_item;
    /**
     * background_panel and panel_background are two distinct layouts, as are
     * background_picker_panel and panel_background_picker.
     */
    public static final int background_panel = R.layout.background_panel;
    public static final int background_picker_item = R.layout.background_picker_item;
    public static final int background_picker_panel = R.layout.background_picker_panel;
    public static final int filterCategoryItem = R.layout.filter_category_item;
    public static final int filterItem = R.layout.filter_item;
    public static final int item_background = R.layout.item_background;
    public static final int item_background_folder = R.layout.item_background_folder;
    public static final int item_background_image = R.layout.item_background_image;
    public static final int item_draw_color = R.layout.item_draw_color;
    public static final int item_pattern = R.layout.item_pattern;
    /**
     * item_sticker_group and itemStickerGroup point to different layouts; the latter is
     * item_sticker_group_tab.
     */
    public static final int item_sticker_group = R.layout.item_sticker_group;
    public static final int itemStickerGroup = R.layout.item_sticker_group_tab;
    public static final int panel_background = R.layout.panel_background;
    public static final int panel_background_image = R.layout.panel_background_image;
    public static final int panel_background_picker = R.layout.panel_background_picker;
    public static final int panel_draw = R.layout.panel_draw;
    public static final int panel_pattern = R.layout.panel_pattern;
    /**
     * panel_sticker_edit, panel_sticker_group and panelSticker below are three separate panel
     * layouts.
     */
    public static final int panel_sticker_edit = R.layout.panel_sticker_edit;
    public static final int panel_sticker_group = R.layout.panel_sticker_group;
    public static final int panelSticker = R.layout.panel_sticker;
    public static final int panelTool = R.layout.panel_tool;
    public static final int spacing_panel = R.layout.spacing_panel;
    public static final int template_category_item = R.layout.template_category_item;
    public static final int template_item = R.layout.template_item;
    public static final int template_panel = R.layout.template_panel;
    public static final int f = R.layout.activity_picture_select;
    public static final int Z = R.layout.page_recycler_view;
    /**
     * These three item layouts come from the item_picker files; the field names lack that prefix,
     * so search by the R.layout name.
     */
    public static final int albumItem = R.layout.item_picker_album;
    public static final int originalPhotoItem = R.layout.item_picker_photo;
    public static final int selectedPhotoItem = R.layout.item_picker_selected;
    public static final int d = R.layout.activity_more;
    public static final int V = R.layout.item_more_group;
    /**
     * The store entries pair dialog, page and thumbnail layouts whose files use dialog_, page_ and
     * item_ prefixes.
     */
    public static final int storeGroupDialog = R.layout.dialog_store_group;
    public static final int groupPage = R.layout.page_store_group;
    public static final int thumbItem = R.layout.item_store_thumb;
    public static final int groupGridDialog = R.layout.dialog_group_grid;
    /**
     * dialogStickerDownload is a dialog layout; sticker_download_page and sticker_download_item
     * below are separate page and item layouts.
     */
    public static final int dialogStickerDownload = R.layout.dialog_sticker_download;
    public static final int itemStickerPreview = R.layout.item_sticker_preview;
    public static final int sticker_download_page = R.layout.sticker_download_page;
    public static final int sticker_download_item = R.layout.sticker_download_item;
    public static final int sticker_default_page = R.layout.sticker_default_page;
    public static final int sticker_title_item = R.layout.sticker_title_item;
    public static final int sticker_default_item = R.layout.sticker_default_item;
    /**
     * frame_page and frame_item keep their file names unchanged.
     */
    public static final int frame_page = R.layout.frame_page;
    public static final int frame_item = R.layout.frame_item;
    /**
     * The colour and style sticker layouts each come as a container layout plus an item layout.
     */
    public static final int layout_sticker_color = R.layout.layout_sticker_color;
    public static final int item_sticker_color = R.layout.item_sticker_color;
    public static final int layout_sticker_style = R.layout.layout_sticker_style;
    public static final int item_sticker_style = R.layout.item_sticker_style;
    public static final int item_sticker_font = R.layout.item_sticker_font;
    /**
     * textStickerPanel inflates panel_text_sticker, separate from the sticker panels above.
     */
    public static final int textStickerPanel = R.layout.panel_text_sticker;
    public static final int fragment_brush = R.layout.fragment_brush;
    public static final int fragment_mosaic = R.layout.fragment_mosaic;
    /**
     * item_color is separate from item_draw_color and item_sticker_color.
     */
    public static final int item_color = R.layout.item_color;
    public static final int fragment_crop = R.layout.fragment_crop;
    /**
     * fragmentMirror and itemMirror use camel case while their files use snake case.
     */
    public static final int fragmentMirror = R.layout.fragment_mirror;
    public static final int itemMirror = R.layout.item_mirror;

}
