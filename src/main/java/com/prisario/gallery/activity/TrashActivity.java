/*
 * Lists trashed pictures from HiddenImageDao and lets the user restore them or delete them
 * permanently, either the current selection or the whole list. setupList creates the adapter once
 * and starts a load, and onDataLoaded puts the result in the adapter and shows the auto-clear tip
 * only when there are items. Selection callbacks update the count, select-all and the bottom bar.
 * The bottom buttons act on the selection, while the overflow popup acts on every item. Bus
 * events, permanent deletes and a changed trash-days value seen in onResume all rerun the load.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.TrashAdapter;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.hide.db.HiddenImageDao;
import app.gallery.menu.PopupItem;
import app.gallery.menu.SortOptionsPopupWindow;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.core.DefaultValues;
import app.core.ImageActions;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class TrashActivity extends BaseImageActivity implements ImageSelection.SelectionListener {

    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private TrashAdapter adapter;
    private View emptyView;
    private TextView autoClearTipView;
    private GridLayoutManager layoutManager;
    /**
     * The value last shown in the tip. onResume compares it with
     * DefaultValues.DEFAULT_TRASH_DAYS and reloads when they differ.
     */
    private int autoClearDays;

    /**
     * A new layout manager is built on each call, but the adapter and its selection listener are
     * created only once.
     */
    private void setupList() {
        layoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new TrashAdapter(this);
            adapter.attachSlidingLayout(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }

        runInBackground();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TrashActivity.class);
        context.startActivity(intent);
    }

    private void setSelectAllSelected(boolean selected) {
        selectAllView.setSelected(selected);
    }

    @Override
    protected void setupViews() {
        // Only the delete and restore buttons are sent to onClick, which tells them apart by id.
        bottomOperation.findViewById(R.id.bottom_trash_menu_delete).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_trash_menu_restore).setOnClickListener(this);
    }

    private void resetSelectCount() {
        selectCountView.setText(getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    protected Object loadInBackground() {
        return HiddenImageDao.getInstance().queryTrashed();
    }

    @Override
    protected void onDataLoaded(Object data) {
        List<ImageEntity> list = (List<ImageEntity>) data;
        adapter.setItems(list);
        // A null or empty list hides the tip, and the list is passed to adapter.setItems in either
        // case.
        autoClearTipView.setVisibility((list != null && list.size() > 0) ? View.VISIBLE : View.GONE);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onChanged() {
        adapter.refreshCheckState();
    }

    @Override
    protected void refreshAfterAction() {
        // After an action this only leaves selection mode, if it is active, and starts no reload
        // itself.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void onCountChanged(int count) {
        selectCountView.setText(getString(R.string.share_selected_count, count));
        // Select-all is lit only when the count equals getItemCount, for example 6 of 6.
        setSelectAllSelected(count == adapter.getItemCount());
    }

    @Override
    public void onModeChanged(boolean isSelectionMode) {
        if (isSelectionMode) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperation.clearAnimation();
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }
        // Runs after both entry and exit, so the count shown starts again at 0 each time.
        resetSelectCount();
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Records the value shown in the tip, so that onResume can detect a change.
        autoClearDays = DefaultValues.DEFAULT_TRASH_DAYS;
        toolbarLayout.setTitle(getString(R.string.trash));
        autoClearTipView = (TextView) findViewById(R.id.trash_auto_clear_tag);
        autoClearTipView.setText(getString(R.string.trash_auto_clear_msg, DefaultValues.DEFAULT_TRASH_DAYS));
        slidingLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        TextView emptyMessageInfo = (TextView) emptyView.findViewById(R.id.empty_message_info);
        emptyMessage.setText(getString(R.string.image_no_items));
        emptyMessageInfo.setText(getString(R.string.delete_no_item_info));
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.trash_none);
        // The drawable is attached only if it loaded. Its bounds are set first because
        // setCompoundDrawables uses the bounds already on it.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            emptyMessage.setCompoundDrawables(null, drawable, null, null);
        }
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tarsh;
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        PopupItem selectItem = PopupItem.ofRes(R.string.select);
        items.add(selectItem);
        PopupItem restoreItem = PopupItem.ofRes(R.string.main_restore);
        items.add(restoreItem);
        PopupItem emptyTrashItem = PopupItem.ofRes(R.string.trash_empty);
        items.add(emptyTrashItem);
        // Select, restore and empty are disabled when the list is empty, and settings always stays
        // enabled. Before the adapter exists, all four items are enabled.
        if (adapter != null && adapter.getItems().isEmpty()) {
            selectItem.setEnabled(false);
            restoreItem.setEnabled(false);
            emptyTrashItem.setEnabled(false);
        }
        PopupItem settingpopupItem = PopupItem.ofRes(R.string.setting);
        items.add(settingpopupItem);
        return items;
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves selection mode, and only a back press outside selection ends
        // the screen.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first, and then the two trash ids are checked.
        super.onClick(v);
        if (v.getId() == R.id.bottom_trash_menu_delete) {
            // The selection is copied, so the delete works on a fixed list even if the selection
            // changes later.
            List<ImageEntity> images = new ArrayList<>(adapter.getSelector().getImages());
            if (images.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.confirmDeletePermanently(this, images, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    adapter.exitSelectMode();
                    // After a permanent delete the list reloads and PositionedImage.of(0) is
                    // posted. This class's own onDataChange subscriber receives that event too.
                    runInBackground();
                    MainThreadBus.getInstance().post(PositionedImage.of(0));
                }
            });
        } else if (v.getId() == R.id.bottom_trash_menu_restore) {
            List<ImageEntity> images = new ArrayList<>(adapter.getSelector().getImages());
            if (images.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.restoreFromTrash(this, images,new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // Unlike the delete path, the restore path starts no reload here.
                    adapter.exitSelectMode();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from piling up when the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onDataChange(PositionedImage event) {
        // A PositionedImage event and a Flags event both rerun the trash query.
        runInBackground();
    }

    @Subscribe
    public void onDataChange(Flags event) {
        runInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort popup anchors to the toolbar's more view and is not shown if that view is
        // missing. The method returns true for every item.
        if (item.getItemId() == R.id.menu_more) {
            View more = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (more != null) {
                SortOptionsPopupWindow
                        sortOptionsPopupWindow = new SortOptionsPopupWindow(this, this);
                sortOptionsPopupWindow.show(more);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the adapter exists and the days value has changed since it was last
        // shown. The tip text is refreshed on every resume.
        if (adapter != null && autoClearDays != DefaultValues.DEFAULT_TRASH_DAYS) {
            autoClearDays = DefaultValues.DEFAULT_TRASH_DAYS;
            runInBackground();
        }
        autoClearTipView.setText(getString(R.string.trash_auto_clear_msg, DefaultValues.DEFAULT_TRASH_DAYS));
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onItemSelected(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            if (adapter.getItems().size() == 0) {
                ToastUtil.show(this, R.string.not_play_slide);
                return;
            }
            adapter.enterSelectMode();
        } else if (item.getId() == R.string.main_restore) {
            // Restore-all works on a copy of the items and passes no completion listener, so
            // nothing follows the restore here.
            List<ImageEntity> images = new ArrayList<>(adapter.getItems());
            if (adapter.getItems().size() == 0) {
                ToastUtil.show(this, R.string.selected_picture);
                return;
            }
            ImageActions.restoreFromTrash(this, images,null);
        } else if (item.getId() == R.string.trash_empty) {
            // Emptying the trash passes the adapter's own list rather than a copy, then reloads
            // and posts the same bus event as the bottom delete.
            final List<ImageEntity> items = adapter.getItems();
            if (items.isEmpty()) {
                ToastUtil.show(this, R.string.not_play_slide);
                return;
            }
            ImageActions.confirmDeletePermanently(this, items, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    runInBackground();
                    MainThreadBus.getInstance().post(PositionedImage.of(0));
                }
            });
        } else if (item.getId() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        }
    }

    @Override
    protected void setAllSelected(boolean selected) {
        adapter.selectAllItems(selected);
    }


}
