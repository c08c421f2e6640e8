/*
 * String resource ids as constants; each holds an id, read with getString. Where two fields hold
 * the same R.string id, editing that string changes the text shown through both, and their values
 * compare equal.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * String resource ids, taken from R. Several names share one string.
 */
public final class StringRes {

    public static final int background_group_1 = R.string.background_group_1;
    public static final int background_group_2 = R.string.background_group_2;
    public static final int background_group_3 = R.string.background_group_3;
    /**
     * backgroundCount shares R.string.backgroundCount with another field further down.
     */
    public static final int backgroundCount = R.string.backgroundCount;
    public static final int borderLabel = R.string.borderLabel;
    public static final int brightnessEffectName = R.string.brightnessEffectName;
    public static final int c = R.string.backgrounds;
    public static final int C0 = R.string.unsupported_ratio;
    /**
     * The four confirm_ strings and the three info_ strings are all separate resources.
     */
    public static final int confirm_message = R.string.confirm_message;
    public static final int confirm_negative = R.string.confirm_negative;
    public static final int confirm_positive = R.string.confirm_positive;
    public static final int confirm_title = R.string.confirm_title;
    public static final int cropLabel = R.string.cropLabel;
    public static final int deleteLabel = R.string.deleteLabel;
    /**
     * download_failed and downloadFailed hold the same id.
     */
    public static final int download_failed = R.string.download_failed;
    public static final int downloadFailed = R.string.download_failed;
    /**
     * effect_none, none and noneEffectName all hold R.string.none, so one text edit changes all
     * three.
     */
    public static final int effect_none = R.string.none;
    public static final int exposureEffectName = R.string.exposureEffectName;
    public static final int filterLabel = R.string.filterLabel;
    /**
     * firstPageTitle and secondPageTitle hold the all_photos and albums strings; the field names
     * do not say which.
     */
    public static final int firstPageTitle = R.string.all_photos;
    public static final int flipHorizontalLabel = R.string.flipHorizontalLabel;
    public static final int flipVerticalLabel = R.string.flipVerticalLabel;
    public static final int folder_background = R.string.folder_background;
    public static final int folder_background_second = R.string.folder_background_second;
    /**
     * The folder_ strings are all distinct resources; folder_toggle and folder_toggle_on differ.
     */
    public static final int folder_more = R.string.folder_more;
    public static final int folder_photo = R.string.folder_photo;
    public static final int folder_toggle = R.string.folder_toggle;
    public static final int folder_toggle_on = R.string.folder_toggle_on;
    public static final int free = R.string.free;
    public static final int h = R.string.backgroundCount;
    public static final int height_range_hint = R.string.height_range_hint;
    public static final int I0 = R.string.select_photo;
    public static final int info_message = R.string.info_message;
    public static final int info_positive = R.string.info_positive;
    public static final int info_title = R.string.info_title;
    public static final int J0 = R.string.selectedCountFormat;
    public static final int keepOnePhoto = R.string.keepOnePhoto;
    public static final int m = R.string.select_max_count;
    public static final int mosaicLabel = R.string.mosaicLabel;
    public static final int N0 = R.string.stickers;
    /**
     * network_error and network_unavailable are different strings; each also has an alias field.
     */
    public static final int network_error = R.string.network_error;
    /**
     * network_unavailable and networkUnavailable share one id.
     */
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int networkUnavailable = R.string.network_unavailable;
    public static final int none = R.string.none;
    public static final int noneEffectName = R.string.none;
    public static final int O0 = R.string.stickerCount;
    /**
     * originalFilterName is its own resource, not an alias of none.
     */
    public static final int originalFilterName = R.string.originalFilterName;
    public static final int Q = R.string.network_error;
    public static final int replaceLabel = R.string.replaceLabel;
    public static final int rotateLabel = R.string.rotateLabel;
    public static final int secondPageTitle = R.string.albums;
    /**
     * selectedCountFormat shares its id with another field above.
     */
    public static final int selectedCountFormat = R.string.selectedCountFormat;
    /**
     * stickerCount and stickerCountFormat hold the same id, so both name one string.
     */
    public static final int stickerCount = R.string.stickerCount;
    public static final int stickerCountFormat = R.string.stickerCount;
    public static final int template_first_item = R.string.template_first_item;
    /**
     * width_range_hint and height_range_hint above are separate strings.
     */
    public static final int width_range_hint = R.string.width_range_hint;

}
