/*
 * Lists the activity's option-menu items with the inherited positioning: top-right gravity, just
 * below the anchor's bottom edge.
 */
package app.gallery.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class DownwardListPopupWindow extends BaseListPopupWindow {
    public DownwardListPopupWindow(BaseActivity activity,
                                   OnItemSelectedListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems() {
        return activity.getOptionMenuItems();
    }
}
