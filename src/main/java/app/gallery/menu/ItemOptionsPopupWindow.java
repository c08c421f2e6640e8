/*
 * Offers a fixed rename, delete and unencrypt menu for one item, shown as a drop-down below its
 * anchor.
 */
package app.gallery.menu;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Differs from the base only by a narrower 160dp minimum width, no window animation and drop-down
 * placement. The drop-down path lets getOverflowOffset move the list above the anchor near the
 * screen bottom.
 */
public class ItemOptionsPopupWindow extends BaseListPopupWindow {
    public ItemOptionsPopupWindow(BaseActivity activity, OnItemSelectedListener listener) {
        super(activity, listener);
    }

    @Override
    protected int getPopupWidth() {
        return DensityUtil.dp2px(activity, 160);
    }

    @Override
    protected List<PopupItem> getItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.ofRes(R.string.main_rename));
        list.add(PopupItem.ofRes(R.string.delete));
        list.add(PopupItem.ofRes(R.string.main_unencrypt));
        return list;
    }

    @Override
    protected int getAnimationStyle() {
        // 0 selects no animation style for this popup.
        return 0;
    }

    /**
     * 是否显示在锚点下方
     */
    @Override
    protected boolean shouldShowAsDropDown() {
        return true;
    }
}
