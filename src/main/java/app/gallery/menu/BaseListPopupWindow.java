/*
 * Shows a list of PopupItem rows in a PopupWindow and reports which row the user picked.
 * Subclasses supply the rows through getItems() and can override the width, gravity, offset,
 * background and animation hooks. show(View) reads these hooks in order, registers the window with
 * BasePopupWindow and then places the list either below the anchor or at an absolute screen
 * position. PopupItemAdapter draws each row by its flags, and onItemClick sends an enabled,
 * non-section row to the OnItemSelectedListener before dismissing the window.
 */
package app.gallery.menu;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ViewUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseListPopupWindow extends BasePopupWindow implements
        AdapterView.OnItemClickListener {
    /**
     * Inflated once in the constructor and reused by every show() call; only the adapter and click
     * listener are replaced each time.
     */
    protected ListView listView;
    /**
     * Set by show() and handed back to the listener with the chosen item, so it always refers to
     * the anchor of the most recent show().
     */
    protected View anchorView;
    private final OnItemSelectedListener listener;

    public BaseListPopupWindow(BaseActivity activity, OnItemSelectedListener listener) {
        super(activity);
        this.listener = listener;
        listView = (ListView) activity.getLayoutInflater().inflate(R.layout.popupwindow_list, null);
    }

    /**
     * Returns how far the drop-down must be pulled up to fit on screen. Example: anchor top
     * 1800px, anchor height 100px, 3 rows of 144px (48dp at density 3) gives 432px; 1800 + 100 +
     * 432 = 2332 is more than a 2200px window, so 532 is returned and show() passes -532 to place
     * the list above the anchor. If the list fits, the result is 0.
     */
    private int getOverflowOffset(View anchor, int itemCount) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int screenHeight = ScreenUtil.getWindowHeight(anchor.getContext());
        int popupWindowHeight = getItemsHeight(itemCount);
        if (location[1] + anchorHeight + popupWindowHeight > screenHeight) {
            return anchorHeight + popupWindowHeight;
        }
        return 0;
    }

    protected Drawable createBackground() {
        return AppCompatResources.getDrawable(activity, R.drawable.popup_bg);
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * Treats every row as exactly 48dp tall. getOverflowOffset relies on this estimate rather than
     * on measured rows.
     */
    protected int getItemsHeight(int itemCount) {
        return DensityUtil.dp2px(activity, 48) * itemCount;
    }

    /**
     * The x offset is forced to 0, so horizontal placement comes only from getGravity(). The y
     * offset is the anchor's bottom edge, less a fixed 8 raw pixels in portrait or 5dp in
     * landscape.
     */
    protected int[] getAnchorOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        if (!ScreenUtil.isLandscape(activity)) {
            location[1] = location[1] + anchor.getHeight() - 8;
        } else {
            location[1] = location[1] + anchor.getHeight() - DensityUtil.dp2px(activity, 5);
        }
        return location;
    }

    protected int getPopupWidth() {
        return DensityUtil.dp2px(activity, 196);
    }

    protected abstract List<PopupItem> getItems();

    /**
     * An item built with a non-empty title shows that text. Otherwise its id is looked up as a
     * string resource, so an id that is not a string resource fails here.
     */
    protected String getItemText(final PopupItem item) {
        if (!TextUtils.isEmpty(item.getTitle())) {
            return item.getTitle();
        }
        return activity.getString(item.getId());
    }

    /**
     * The widest text at 16sp, plus 32dp for rows that carry a hook or arrow icon, plus 64dp of
     * padding, clamped to at least getPopupWidth() and at most 80% of the window width. The min is
     * applied last, so the 80% cap wins even over getPopupWidth(). Example at density 2: 200px
     * text on a selected row gives 264px, plus 128px padding gives 392px; that equals the 196dp
     * floor and is under 864px on a 1080px window, so the width is 392.
     */
    protected int computeWidth(List<PopupItem> itemList) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(DensityUtil.sp2px(activity, 16));
        float width = 0;
        for (PopupItem item : itemList) {//只找文本最长的宽度
            String text = getItemText(item);
            float length = p.measureText(text);
            if (item.isSelected() || item.hasArrow()) {
                length += DensityUtil.dp2px(activity, 32);
            }
            width = Math.max(width, length);
        }
        width += DensityUtil.dp2px(activity, 64);
        return Math.min(ScreenUtil.getWindowWidth(activity) * 8 / 10, Math.max(getPopupWidth(), (int) width));
    }

    protected int getAnimationStyle() {
        return R.style.popup_window_pop_down_anim_style;
    }

    /**
     * 是否显示在锚点下方
     */
    protected boolean shouldShowAsDropDown() {
        return false;
    }

    /**
     * Final so that every subclass goes through the same order: items, registration, adapter,
     * size, background, animation, then placement.
     */
    public final void show(final View anchor) {
        this.anchorView = anchor;
        List<PopupItem> items = getItems();
        // A null list means nothing is shown and the window is never registered. An empty list
        // still opens an empty popup.
        if (null == items) {
            return;
        }
        // Registering happens before display so the window is tracked until
        // BasePopupWindow.onDismiss removes it.
        register(this);
        listView.setAdapter(new PopupItemAdapter(items));
        listView.setOnItemClickListener(this);
        popupWindow.setContentView(listView);
        popupWindow.setWidth(computeWidth(items));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(createBackground());
        popupWindow.setAnimationStyle(getAnimationStyle());
        // Drop-down placement is relative to the anchor and uses the overflow offset to flip above
        // it. The other branch uses absolute screen coordinates from getAnchorOffset with
        // getGravity().
        if (shouldShowAsDropDown()) {
            popupWindow.showAsDropDown(anchorView, 0, -getOverflowOffset(anchorView, items.size()));
        } else {
            int[] offset = getAnchorOffset(anchorView);
            popupWindow.showAtLocation(anchorView, getGravity(), offset[0], offset[1]);
        }
    }

    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDismiss();
    }


    private static class ViewHolder {
        TextView text;
        ImageView arrowIcon;
        ImageView hookIcon;
    }

    /**
     * Holds the list given to show(). Item ids are simply list positions.
     */
    private class PopupItemAdapter extends BaseAdapter {
        private final List<PopupItem> items;

        PopupItemAdapter(List<PopupItem> items) {
            this.items = items;
        }

        @Override
        public PopupItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New row views are inflated once and their child views are cached in a ViewHolder
            // tag. Recycled rows reuse the cached views, which is why every branch below resets
            // visibility, alpha and text size.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.popupwindow_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.item_right_arrow_icon);
                viewHolder.hookIcon = (ImageView) convertView.findViewById(R.id.item_right_hook_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PopupItem item = getItem(position);
            int normalColor = activity.getResources().getColor(R.color.ripple_color);
            Drawable drawable = null;
            // The branches are checked in order, so a row with an arrow never shows the hook even
            // if it is also selected. Selected rows beat section rows.
            if (item.hasArrow()) {
                viewHolder.text.setAlpha(1.0f);
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.hookIcon.setVisibility(View.GONE);
                drawable = DrawableUtil.createSelectorDrawable(Color.TRANSPARENT, normalColor);
            } else if (item.isSelected()) {
                viewHolder.text.setAlpha(1.0f);
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.hookIcon.setVisibility(View.VISIBLE);
                drawable = DrawableUtil.createSelectorDrawable(Color.TRANSPARENT, normalColor);
            } else if (item.isSection()) {
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.hookIcon.setVisibility(View.GONE);
                viewHolder.text.setAlpha(0.5f);
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                viewHolder.arrowIcon.setVisibility(View.GONE);
                viewHolder.hookIcon.setVisibility(View.GONE);
                viewHolder.text.setAlpha(1.0f);
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                drawable = DrawableUtil.createSelectorDrawable(Color.TRANSPARENT, normalColor);
            }
            ViewUtil.setBackground(convertView, drawable);
            viewHolder.text.setText(getItemText(item));
            // Applied after the branches, so a disabled row is always dimmed whatever its type.
            if (!item.isEnabled()) {
                viewHolder.text.setAlpha(0.5f);
            }
            return convertView;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupItem item = ((PopupItemAdapter) parent.getAdapter()).getItem(position);
        if (item.isSection() || !item.isEnabled()) {
            return;
        }
        // With no listener the window stays open after a click; otherwise it is dismissed right
        // after the callback, and any exception from dismiss() is ignored.
        if (null != listener) {
            listener.onItemSelected(item, anchorView);
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }


    public interface OnItemSelectedListener {
        void onItemSelected(PopupItem item, View anchor);
    }
}
