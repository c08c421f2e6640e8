/*
 * Shows every image grouped by date, with multi-select and a bottom action bar. Loading is split
 * between loadInBackground, which queries the grouped images, and onDataLoaded, which hands them
 * to the adapter; runInBackground is called at setup and on data-change events. Selection state
 * lives in the adapter's selector, whose listener callbacks onCountChanged and onModeChanged
 * update the title switcher, the count text, the select-all toggle and the bottom bar. The column
 * count is kept in AppPreferences; choosing a new one posts ColumnsChangeEvent, which
 * onColumnsChange applies to the grid.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.SelectableGroupAdapter;
import app.core.AppPreferences;
import app.gallery.menu.DownwardListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.gallery.menu.SortOptionsPopupWindow;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;

import com.squareup.otto.Subscribe;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class RecentImageActivity extends BaseImageActivity implements ImageSelection.SelectionListener {
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView recyclerView;
    private SelectableGroupAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;

    /**
     * Starts the screen without extras or a result request.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecentImageActivity.class);
        context.startActivity(intent);
    }

    /**
     * The grid is configured before the adapter exists; the adapter is created and its selection
     * listener registered only once, guarded by the null check. Only onViewCreated calls this
     * method.
     */
    private void setupContent() {
        configureGridLayout();
        if (imageAdapter == null) {
            imageAdapter = new SelectableGroupAdapter(this, null);
            imageAdapter.setSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.getSelector().setListener(this);
        }
        recyclerView.addItemDecoration(new GroupItemDecoration(this, imageAdapter));
        runInBackground();
    }

    /**
     * Lights the select-all toggle without changing the selection.
     */
    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    /**
     * Shows a count of 0 and clears the select-all toggle.
     */
    private void resetSelection() {
        selectCountView.setText(getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
    }

    /**
     * The lookup reads getSpanCount at layout time, so a later setSpanCount from onColumnsChange
     * takes effect without a new lookup; with 3 columns a header spans 3 and each image spans 1.
     */
    private void configureGridLayout() {
        gridLayoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // Headers take the whole row
                return imageAdapter.isHeader(pos) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected List<ImageEntity> getSelectedItems() {
        return new ArrayList<>(imageAdapter.getSelector().getImages());
    }

    @Override
    protected void setupViews() {
        // Hide, share, delete and more are wired to this activity's click handling; unhide and
        // set-as are hidden on this screen.
        bottomOperation.setBackground(ContextCompat.getDrawable(this, R.drawable.main_bottom_background));
        bottomOperation.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    @Override
    protected Object loadInBackground() {
        // Uses GalleryGroupUtils.defaultMode, whereas the picker screen queries with MODE_NAME.
        return ImageDbManager.getInstance().getImageGroupsByDate(GalleryGroupUtils.defaultMode);
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The unchecked cast holds only because loadInBackground returns a List of
        // ImageGroupEntity.
        @SuppressWarnings("unchecked")
        List<ImageGroupEntity> groups = (List<ImageGroupEntity>) data;
        imageAdapter.setGroups(groups);
        // The empty view is attached only after the first result has arrived, not at setup.
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_bottom;
    }

    @Override
    protected void shareSelected() {
        // Passes the full image list together with the selector, so the share screen receives
        // both.
        ShareActivity.startShareForResult(this, imageAdapter.getAllImages(), imageAdapter.getSelector());
    }

    @Override
    public void onChanged() {
        imageAdapter.refreshAll();
    }

    @Override
    protected void refreshAfterAction() {
        if (imageAdapter.getSelector().isSelectionMode()) {
            imageAdapter.exitSelectMode();
        }
    }

    @Override
    public void onCountChanged(int size) {
        selectCountView.setText(getString(R.string.share_selected_count, size));
        setSelectAllState(size == imageAdapter.countItems());
        collected = imageAdapter.getSelector().isAllLocked();
    }

    @Override
    public void onModeChanged(boolean mode) {
        // Entering selection mode switches to the count title and slides the bottom bar in;
        // leaving it switches back and plays the out animation. In both cases the counter restarts
        // at 0.
        if (mode) {
            titleSwitcher.setDisplayedChild(1);
            bottomOperation.clearAnimation();
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }
        resetSelection();
    }

    @Override
    protected void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.recent));
        slidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        // The spacing value 2 is passed as given, not converted through dp2px.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        setupContent();
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        // Collage appears only when the selection is not all public; the collection entry reads
        // "remove" when collected is true.
        List<ImageEntity> selectedList = imageAdapter.getSelector().getImages();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.ofRes(R.string.main_add_to_album));
        if (!GalleryGroupUtils.allPublic(selectedList)) {
            popupItems.add(PopupItem.ofRes(R.string.collage));
        }
        popupItems.add(PopupItem.ofRes(collected ? R.string.remove_collection : R.string.collection));
        popupItems.add(PopupItem.ofRes(R.string.main_exif));
        return popupItems;
    }

    @Override
    public List<PopupItem> getOptionMenuItems() {
        return PopupItemFactory.getWideGridColumnItems();
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.ofRes(R.string.select));
        items.add(PopupItem.ofArrow(R.string.display_columns));
        items.add(PopupItem.ofRes(R.string.collage));
        items.add(PopupItem.ofRes(R.string.play_slide_show));
        items.add(PopupItem.ofRes(R.string.setting));
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 2 or 3 with RESULT_OK, and request 1 with any result, trigger a media rescan;
        // request 6 instead leaves selection mode.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1) {
            MediaScanner.getInstance().scheduleScan();
        } else {
            if (requestCode == 6) {
                imageAdapter.exitSelectMode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and only leaves the screen when no selection is active.
        if (imageAdapter.getSelector().isSelectionMode()) {
            imageAdapter.exitSelectMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // The guard covers a column event that arrives before configureGridLayout has run.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(AppPreferences.getInstance().getImageColumn());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Subscribe
    public void onDataChange(PositionedImage dataImagePositionInFolder) {
        runInBackground();
    }

    @Subscribe
    public void onDataChange(Flags dataPrivateFlag) {
        runInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.menu_more) {
            View anchor = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (anchor != null) {
                new SortOptionsPopupWindow(this, this).show(anchor);
            }
        }
        return true;
    }

    @Override
    public void onItemSelected(PopupItem popupItem, View anchor) {
        if (popupItem.getId() == R.string.select) {
            // An empty list blocks selection mode and shows the not_play_slide toast instead.
            if (imageAdapter.getAllImages().size() == 0) {
                ToastUtil.show(this, R.string.not_play_slide);
            } else {
                imageAdapter.enterSelectMode();
            }
        } else if (popupItem.getId() == R.string.display_columns) {
            new DownwardListPopupWindow(this, this).show(anchor);
        } else if (popupItem.getId() == 2) {
            if (AppPreferences.getInstance().getImageColumn() == 2) {
                return;
            }
            AppPreferences.getInstance().setImageColumn(2);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (popupItem.getId() == 3) {
            if (AppPreferences.getInstance().getImageColumn() == 3) {
                return;
            }
            AppPreferences.getInstance().setImageColumn(3);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (popupItem.getId() == 4) {
            if (AppPreferences.getInstance().getImageColumn() == 4) {
                return;
            }
            AppPreferences.getInstance().setImageColumn(4);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (popupItem.getId() == 6) {
            if (AppPreferences.getInstance().getImageColumn() == 6) {
                return;
            }
            AppPreferences.getInstance().setImageColumn(6);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (popupItem.getId() == R.string.play_slide_show) {
            // Starts the slideshow over all images, with null as the third argument; an empty list
            // only shows a toast.
            if (imageAdapter.getAllImages().size() == 0) {
                ToastUtil.show(this, R.string.not_play_slide);
            } else {
                PhotoPreviewActivity.openSlideshow(this, imageAdapter.getAllImages(), null);
            }
        } else {
            // Every other item, such as collage or setting, is handled by the base class.
            super.onItemSelected(popupItem, anchor);
        }
    }

    @Override
    protected void setAllSelected(boolean isSelectAll) {
        imageAdapter.setAllSelected(isSelectAll);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
