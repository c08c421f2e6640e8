/*
 * Builds the row lists for column-count, sort and folder-or-timeline menus, marking the current
 * preference as selected. Each method reads AppPreferences once and returns a new list, so the
 * checkmark reflects the preference at the moment the menu opens.
 */
package app.gallery.menu;

import app.ads.GalleryGroupUtils;
import app.core.AppPreferences;
import app.core.DefaultValues;

import com.lb.library.AppHolder;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PopupItemFactory {

    /**
     * The column count doubles as the item id (2, 3 or 4) and the formatted text is passed as the
     * title, so getItemText shows the text and a listener reads the count from getId(). A stored
     * value outside 2-4 leaves no row selected.
     */
    public static List<PopupItem> getGridColumnItems() {
        int select = AppPreferences.getInstance().getAlbumColumn();
        List<PopupItem> list = new ArrayList<>();
        String c2 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(2));
        String c3 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(3));
        String c4 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(4));
        list.add(select == 2 ? PopupItem.ofSelected(2, c2) : PopupItem.of(2, c2));
        list.add(select == 3 ? PopupItem.ofSelected(3, c3) : PopupItem.of(3, c3));
        list.add(select == 4 ? PopupItem.ofSelected(4, c4) : PopupItem.of(4, c4));
        return list;
    }

    /**
     * Same scheme as getGridColumnItems but reads the image column preference and adds a
     * six-column row. Example: a stored 6 marks only the fourth row.
     */
    public static List<PopupItem> getWideGridColumnItems() {
        int select = AppPreferences.getInstance().getImageColumn();
        List<PopupItem> list = new ArrayList<>();
        String column2 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(2));
        String column3 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(3));
        String column4 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(4));
        String column6 = AppHolder.getInstance().getContext().getString(R.string.columns_format, String.valueOf(6));
        list.add(select == 2 ? PopupItem.ofSelected(2, column2) : PopupItem.of(2, column2));
        list.add(select == 3 ? PopupItem.ofSelected(3, column3) : PopupItem.of(3, column3));
        list.add(select == 4 ? PopupItem.ofSelected(4, column4) : PopupItem.of(4, column4));
        list.add(select == 6 ? PopupItem.ofSelected(6, column6) : PopupItem.of(6, column6));
        return list;
    }

    /**
     * Only the two sort types are matched; any other stored type leaves both rows unselected.
     */
    public static List<PopupItem> getSortItems() {
        List<PopupItem> list = new ArrayList<>();
        int type = AppPreferences.getInstance().getPrivateSortType();
        list.add(type == DefaultValues.TYPE_FIRST ? PopupItem.ofSelectedRes(R.string.sort_by_album) : PopupItem.ofRes(R.string.sort_by_album));
        list.add(type == DefaultValues.TYPE_SECOND ? PopupItem.ofSelectedRes(R.string.sort_by_privacy_time) : PopupItem.ofRes(R.string.sort_by_privacy_time));
        return list;
    }

    /**
     * For MODE_DATE the video timeline preference is read, and for any other mode the photo
     * timeline preference.
     */
    public static List<PopupItem> getFolderOrTimelineItems(int mode) {
        boolean isFolder = mode == GalleryGroupUtils.MODE_DATE
                ? AppPreferences.getInstance().isVideoTimeline()
                : AppPreferences.getInstance().isPhotoTimeline();
        List<PopupItem> list = new ArrayList<>();
        // When the preference is true the timeline row gets the checkmark and the folder row does
        // not; when false, the folder row is checked.
        list.add(isFolder ? PopupItem.ofRes(R.string.folder) : PopupItem.ofSelectedRes(R.string.folder));
        list.add(isFolder ? PopupItem.ofSelectedRes(R.string.timeline) : PopupItem.ofRes(R.string.timeline));
        return list;
    }

}
