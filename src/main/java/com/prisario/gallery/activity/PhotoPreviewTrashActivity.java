/*
 * Previews a list that a caller passes in through TempDataStore, either as a plain trash view or,
 * when a selection object is supplied, as a picker. The two static starters store the list and the
 * picker under fixed keys and put the tapped entry in the intent. loadData takes them back in
 * onViewCreated, finds the start page and wires up the pager. With a picker, the toolbar stays up
 * and the menu toggles selection of the current page. Without one, the toolbar hides after 5
 * seconds and its menu opens a restore / permanently-delete popup. The bottom bar is always
 * hidden, and events 8 and 10 remove the current page.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.adapter.PreviewAdapter;
import app.ads.ImageSelection;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.SortOptionsPopupWindow;
import app.core.DateFormatter;
import app.core.ImageActions;
import app.core.TempDataStore;
import app.gallery.event.PositionedImage;
import com.squareup.otto.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PhotoPreviewTrashActivity extends BaseActivity implements BaseListPopupWindow.OnItemSelectedListener {
    private int position;
    private ViewPager2 viewPager;
    private TextView addrView;
    private TextView dateView;
    private TextView timeView;
    private PreviewAdapter adapter;
    /**
     * Replaced in loadData by the stored list. startPreview stores a copy, while
     * startPreviewWithPicker stores the caller's own list.
     */
    private ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Null selects the trash mode. Non-null selects picker mode, where the toolbar never
     * auto-hides.
     */
    private ImageSelection picker;

    /**
     * Also invalidates the menu so the selection checkbox icon follows the page shown.
     */
    private void updateInfo() {
        if (entities.size() == 0 || position <= -1) return;
        ImageEntity entity = getCurrentEntity();
        if (entity.getDate() != 0) {
            dateView.setText(DateFormatter.formatDate(entity.getDate()));
            timeView.setText(DateFormatter.formatTime(entity.getDate()));
        } else {
            dateView.setText("");
            timeView.setText("");
        }
        if (!TextUtils.isEmpty(entity.getAddress())) {
            addrView.setText(entity.getAddress());
        } else {
            addrView.setText("");
        }
        invalidateOptionsMenu();
    }

    /**
     * Does nothing in picker mode, so the toolbar only hides in trash mode.
     */
    private void hideControls() {
        if (picker == null) {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null list ends the activity. The start index comes from indexOf, so it depends on
     * ImageEntity equality and is -1 when the extra matches nothing, and updateInfo then skips
     * filling the header.
     */
    private void loadData() {
        entities = (ArrayList<ImageEntity>) TempDataStore.take("preview_data", false);
        if (entities == null) {
            AndroidUtil.end(this);
            return;
        }
        picker = (ImageSelection) TempDataStore.take("picture_selector", false);
        ImageEntity imageEntity = getIntent().getParcelableExtra("preview_position");
        position = entities.indexOf(imageEntity);
        adapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PhotoPreviewTrashActivity.this.position = position;
                updateInfo();
            }
        });
        // Picker mode shows the toolbar without scheduling a hide, while trash mode shows it and
        // starts the 5-second timer.
        if (picker != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            showControls();
        }
        updateInfo();
    }

    /**
     * Stores a copy of the list and clears any earlier picker under its key. position must be a
     * valid index into entities.
     */
    public static void startPreview(BaseActivity activity, List<ImageEntity> entities, int position) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        TempDataStore.put("preview_data", new ArrayList<>(entities));
        TempDataStore.put("picture_selector", null);
        intent.putExtra("preview_position", entities.get(position));
        activity.startActivity(intent);
    }

    /**
     * Stores the caller's list itself, not a copy, along with the picker.
     */
    public static void startPreviewWithPicker(Context context, List<ImageEntity> entities, ImageSelection imagePicker, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        TempDataStore.put("preview_data", entities);
        TempDataStore.put("picture_selector", imagePicker);
        intent.putExtra("preview_position", entities.get(position));
        context.startActivity(intent);
    }

    /**
     * Clamps the pager index into 0..size-1, for example index 4 with 2 entries gives 1. It needs
     * a non-empty list.
     */
    private ImageEntity getCurrentEntity() {
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        ImageEntity entity = entities.get(position >= 0 && position < entities.size() ? position : 0);
        return entity;
    }

    private void showControls() {
        if (picker == null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    /**
     * Removing the pending callback first keeps only one hide queued, 5000 ms after the latest
     * call.
     */
    private void scheduleHide() {
        toolbarLayout.removeCallbacks(hideRunnable);
        toolbarLayout.postDelayed(hideRunnable, 5000);
    }

    /**
     * Visible controls are hidden only while the window has focus. Hidden controls are shown,
     * which is itself a no-op in picker mode.
     */
    public void refreshControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }

    /**
     * Hides only if the toolbar is still visible when the delay ends.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            }
        }
    };

    /**
     * Each touch restarts the hide timer. An exception during dispatch is dropped, and the event
     * is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The bottom bar is hidden for every entry. loadData runs last because it needs the pager and
     * the header text views.
     */
    @Override
    protected void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        toolbarLayout.setup(this, "", R.drawable.vector_back_white, R.drawable.vector_menu_white);
        View view = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        dateView = view.findViewById(R.id.preview_date);
        timeView = view.findViewById(R.id.preview_time);
        addrView = view.findViewById(R.id.preview_addr);
        toolbarLayout.addCustomView(view, params);
        viewPager = findViewById(R.id.preview_view_pager);
        View bottomBar = findViewById(R.id.bottombar_layotu);
        bottomBar.setVisibility(View.GONE);
        loadData();
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.ofRes(R.string.main_restore));
        list.add(PopupItem.ofRes(R.string.permanently_delete));
        return list;
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Removes the entry at the pager's current index, then refreshes like the intent preview and
     * ends the activity when the list empties.
     */
    @Subscribe
    public void onDataChange(PositionedImage event) {
        int index = event.index;
        if (index == 8 || index == 10) {
            entities.remove(viewPager.getCurrentItem());
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onDestroy() {
        toolbarLayout.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    /**
     * "More" anchors its popup to the toolbar's own menu item view and does nothing if that view
     * is not found. Select-all works only in picker mode, flipping the current entry's selection
     * and redrawing the checkbox icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (item.getItemId() == R.id.menu_more) {
            View anchor = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (anchor != null) {
                new SortOptionsPopupWindow(this, this).show(anchor);
            }
        } else if (itemId == R.id.menu_select_all && picker != null) {
            ImageEntity entity = getCurrentEntity();
            boolean selected = picker.isSelected(entity);
            picker.toggle(entity, !selected);
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu resource follows the mode. In picker mode the checkbox icon reflects the current
     * entry's selection state. Calling getCurrentEntity first requires the list to be non-empty.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        ImageEntity entity = getCurrentEntity();
        int res = picker != null ? R.menu.menu_preview_select : R.menu.menu_more;
        getMenuInflater().inflate(res, menu);
        MenuItem selectedMenu = menu.findItem(R.id.menu_select_all);
        if (selectedMenu != null && picker != null) {
            selectedMenu.setIcon(picker.isSelected(entity) ? R.drawable.vector_checkbox_select : R.drawable.vector_checkbox_unselect_white);
        }
        MenuItem menuItemMore = menu.findItem(R.id.menu_more);
        if (menuItemMore != null) menuItemMore.setIcon(R.drawable.vector_menu_white);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Losing focus cancels the pending hide, and regaining focus starts a new 5-second countdown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            scheduleHide();
        } else {
            toolbarLayout.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Wraps the current entry in a one-element list and passes it, with null as the third
     * argument, to restore or to permanent delete.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        List<ImageEntity> selectEntities = new ArrayList<>(1);
        selectEntities.add(getCurrentEntity());
        int id = item.getId();
        if (id == R.string.main_restore) {
            ImageActions.restoreFromTrash(this, selectEntities, null);
        } else if (id == R.string.permanently_delete) {
            ImageActions.confirmDeletePermanently(this, selectEntities, null);
        }
    }
}
