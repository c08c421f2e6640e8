/*
 * Lists the activity's bottom-menu items above the anchor, using the pop-up animation.
 */
package app.gallery.menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.DensityUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class UpwardListPopupWindow extends BaseListPopupWindow {
    public UpwardListPopupWindow(BaseActivity activity,
                                 OnItemSelectedListener listener) {
        super(activity, listener);
    }

    /**
     * Moves the popup up from the anchor's top by 48dp per item, matching the base class's
     * row-height estimate. Example: 4 items at density 3 lift it by 576px. It calls getItems()
     * again, so the activity is asked for its items a second time during show().
     */
    @Override
    protected int[] getAnchorOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        int offset = getItems().size() * DensityUtil.dp2px(activity, 48);
        location[1] = location[1] - offset;
        return location;
    }

    @Override
    protected List<PopupItem> getItems() {
        return activity.getBottomMenuItems();
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.popup_window_pop_up_anim_style;
    }
}
