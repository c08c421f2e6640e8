/*
 * Lists the activity's toolbar-menu items using the base class's top-right placement below the
 * anchor.
 */
package app.gallery.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public class ViewOptionsPopupWindow extends BaseListPopupWindow {
    public ViewOptionsPopupWindow(BaseActivity activity,
                                  OnItemSelectedListener listener) {
        super(activity, listener);
    }

    @Override
    protected List<PopupItem> getItems() {
        return activity.getToolbarMenuItems();
    }
}
