/*
 * Shows one page of images grouped by date in a grid where images can be picked in a selection
 * mode. The constructor builds the views and then the adapter, and the image groups come from
 * ImageDbManager; onLoaded hands them to the adapter. The adapter's selector reports count and
 * mode changes back here. Those reports update the title bar, the select-all state and the
 * collected flag, which the menus then read. Bottom-bar buttons and popup items act on a copy of
 * the current selection. Between attach and detach the page listens on MainThreadBus, reloading on
 * data events and resizing the grid on column events.
 */
package app.gallery.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.gallery.adapter.SelectableGroupAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.gallery.menu.UpwardListPopupWindow;
import app.core.AppPreferences;
import app.core.ImageActions;

import com.squareup.otto.Subscribe;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.ClickUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Works as both the page's click handler and the selector's listener, so taps and selection
 * changes all come back through this object.
 */
public class SelectablePhotoPanel extends BasePage
        implements ImageSelection.SelectionListener {

    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private SelectableGroupAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The same list instance is cleared and refilled on every load and passed to the adapter each
     * time.
     */
    private final List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * The recycler view starts hidden and is given this view only in onLoaded, after the first
     * load.
     */
    private View emptyView;
    /**
     * Mirrors isAllLocked after each count change; it picks the collection menu label and the
     * direction of setFavorite.
     */
    private boolean collected;

    /**
     * initViews must run first because initAdapter reads recyclerView and slidingLayout, which are
     * assigned there.
     */
    public SelectablePhotoPanel(BaseActivity activity, int type) {
        super(activity, type);
        initViews();
        initAdapter();
    }

    /**
     * The layout manager is set before the adapter so the span lookup is in place. The adapter
     * starts with no groups and registers this page as its selector's listener.
     */
    private void initAdapter() {
        initLayoutManager();
        if (adapter == null) {
            adapter = new SelectableGroupAdapter(activity, null);
            adapter.setSlidingLayout(slidingLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        // The decoration is built with the adapter so it can consult the adapter's items.
        GroupItemDecoration decoration = new GroupItemDecoration(activity, adapter);
        recyclerView.addItemDecoration(decoration);
    }

    private void initViews() {

        // The title, list and bottom views are inflated without a parent and fill the base-class
        // fields topView, rootView and bottomView.
        topView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        selectAllView = topView.findViewById(R.id.select_all);
        selectCountText = topView.findViewById(R.id.select_count);
        backButton = topView.findViewById(R.id.select_back);
        selectAllView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        rootView = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        slidingLayout = rootView.findViewById(R.id.sliding_select_layout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(R.id.empty_view);

        bottomView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_image_operation, null);
        bottomView.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        // Unhide and set-as are hidden in the bottom bar. Every remaining button routes through
        // onClick to onBottomMenuClick.
        bottomView.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    /**
     * Works on a copy of the selection, so later selection changes do not alter the list handed to
     * an action. With nothing selected it shows a toast and stops.
     */
    private void onBottomMenuClick(View v) {
        List<ImageEntity> array = new ArrayList<>(adapter.getSelector().getImages());
        if (array.isEmpty()) {
            ToastUtil.show(activity, R.string.selected_picture);
            return;
        }
        final int vid = v.getId();
        // isValidClick is checked only after the button id matches, so one tap is tested once, by
        // the branch it belongs to.
        if (vid == R.id.bottom_menu_hide && ClickUtil.isValidClick()) {
            ImageActions.hideImages(activity, array, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    adapter.exitSelectMode();
                }
            });
        } else if (vid == R.id.bottom_menu_share && ClickUtil.isValidClick()) {
            // Share receives every image plus the selector rather than the copied selection.
            ShareActivity.startShareForResult(activity, adapter.getAllImages(), adapter.getSelector());
        } else if (vid == R.id.bottom_menu_delete && ClickUtil.isValidClick()) {
            ImageActions.confirmDelete(activity, array, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    adapter.exitSelectMode();
                }
            });
        } else if (vid == R.id.bottom_menu_more && ClickUtil.isValidClick()) {
            // The popup is anchored to the tapped button and given this page, and its picks come
            // back through onItemSelected.
            UpwardListPopupWindow popupWindow = new UpwardListPopupWindow(activity, this);
            popupWindow.show(v);
        }
    }

    /**
     * Selection mode is left only after add-to-album, set-as, or a collage or favorite call that
     * returns true. Exif and unknown ids return early and keep the selection.
     */
    private void onPopupItemClick(PopupItem item) {
        List<ImageEntity> array = new ArrayList<>(adapter.getSelector().getImages());
        if (item.getId() == R.string.main_add_to_album) {
            MoveToAlbumActivity.start(activity, new ArrayList<>(adapter.getSelector().getImages()));
        } else if (item.getId() == R.string.collage) {
            // A collage takes at most 9 images, so selecting 10 shows a toast and keeps selection
            // mode.
            if (array.size() > 9) {
                ToastUtil.show(activity, R.string.collages_max_count);
                return;
            }
            if (!ImageActions.makeCollage(activity, array)) return;
        } else if (item.getId() == R.string.remove_collection || item.getId() == R.string.collection) {
            // The flag is inverted: if every selected image is locked, collected is true and false
            // is passed, so the images are removed.
            if (!ImageActions.setFavorite(activity, array, !collected))
                return;
        } else if (item.getId() == R.string.set_up_photos) {
            // Takes the first image, and getSelectMenus offers this item only when exactly one
            // image is selected.
            ImageActions.setImageAs(activity, array.get(0));
        } else if (item.getId() == R.string.main_exif) {
            DetailActivity.startPreview(activity, array);
            return;
        } else {
            return;
        }
        adapter.exitSelectMode();
    }

    private void setSelectAllState(boolean select) {
        selectAllView.setSelected(select);
    }

    /**
     * Resets the counter text to 0 and clears select-all, for use when the mode flips.
     */
    private void updateSelectCount() {
        selectCountText.setText(activity.getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
    }

    private void initLayoutManager() {
        layoutManager = new GridLayoutManager(activity, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(layoutManager);
        // Group headers take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns, a header position spans 4 cells and each image spans 1.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected Object loadDataInBackground() {
        // Queries the groups for this page's type; the returned list is what onLoaded casts back.
        return ImageDbManager.getInstance().getImageGroupsByDate(type);
    }

    @Override
    protected void onLoaded(Object data) {
        groups.clear();
        // Unchecked cast, so data must be a List of ImageGroupEntity.
        groups.addAll((List<ImageGroupEntity>) data);
        adapter.setGroups(groups);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onChanged() {
        adapter.refreshAll();
    }

    @Override
    public void onCountChanged(int count) {
        selectCountText.setText(activity.getString(R.string.share_selected_count, count));
        // Select-all is lit only when every item is picked, for example 12 of 12. At 11 of 12 it
        // goes dark.
        setSelectAllState(count == adapter.countItems());
        // Refreshed on every count change, so the menus and setFavorite see the current selection.
        collected = adapter.getSelector().isAllLocked();
    }

    @Override
    public void onModeChanged(boolean selectMode) {
        ((MainActivity) activity).switchSelectionMode(selectMode);
        updateSelectCount();
    }


    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        // Registration is paired with detach, so bus events reach this page only while it is
        // attached.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        // Unregisters before the base detach runs.
        MainThreadBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List<PopupItem> getSelectMenus() {
        List<ImageEntity> selected = adapter.getSelector().getImages();
        List<PopupItem> popupItems = new ArrayList<>();
        popupItems.add(PopupItem.ofRes(R.string.main_add_to_album));
        // Collage is left out when allPublic is true for the selection.
        if (!GalleryGroupUtils.allPublic(selected)) popupItems.add(PopupItem.ofRes(R.string.collage));
        // The label follows collected, matching the direction onPopupItemClick passes to
        // setFavorite.
        popupItems.add(PopupItem.ofRes(collected ? R.string.remove_collection : R.string.collection));
        // Set-as needs exactly one selected image for which hasVisibleImage returns false.
        if (selected.size() == 1 && !GalleryGroupUtils.hasVisibleImage(selected)) {
            popupItems.add(PopupItem.ofRes(R.string.set_up_photos));
        }
        popupItems.add(PopupItem.ofRes(R.string.main_exif));
        return popupItems;
    }

    @Override
    public List<PopupItem> getToolbarMenus() {
        return PopupItemFactory.getWideGridColumnItems();
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.select_back) {
            // Back does nothing outside selection mode.
            if (adapter.getSelector().isSelectionMode()) adapter.exitSelectMode();
        } else if (vid == R.id.select_all) {
            // Uses the view's current selected state, so each tap toggles between selecting all
            // and clearing all.
            adapter.setAllSelected(!view.isSelected());
        } else {
            // Any other clicked view is treated as a bottom-bar button.
            onBottomMenuClick(view);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Reads the column count from preferences rather than from the event. The null check
        // covers events that arrive before a layout manager exists.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppPreferences.getInstance().getImageColumn());
        }
    }

    /**
     * PositionedImage, Provider and Flags events all trigger a full reload.
     */
    @Subscribe
    public void onDataChange(PositionedImage event) {
        loadData();
    }

    @Subscribe
    public void onDataChange(Provider event) {
        loadData();
    }

    @Subscribe
    public void onDataChange(Flags event) {
        loadData();
    }

    @Override
    public List<PopupItem> getOptionMenus() {
        List<PopupItem> popupItems = new ArrayList<PopupItem>();
        popupItems.add(PopupItem.ofRes(R.string.main_search));
        popupItems.add(PopupItem.ofRes(R.string.camera));
        popupItems.add(PopupItem.ofRes(R.string.select));
        popupItems.add(PopupItem.ofArrow(R.string.display_columns));
        popupItems.add(PopupItem.ofArrow(R.string.view_as));
        popupItems.add(PopupItem.ofRes(R.string.collage));
        popupItems.add(PopupItem.ofRes(R.string.create_video));
        popupItems.add(PopupItem.ofRes(R.string.play_slide_show));
        popupItems.add(PopupItem.ofRes(R.string.trash));
        popupItems.add(PopupItem.ofRes(R.string.setting));
        return popupItems;
    }

    @Override
    public List<PopupItem> getExtraMenus() {
        return PopupItemFactory.getFolderOrTimelineItems(type);
    }

    @Override
    public boolean isSelectMode() {
        // Guarded for nulls, so it returns false before an adapter or selector exists.
        return adapter != null && adapter.getSelector() != null && adapter.getSelector().isSelectionMode();
    }

    /**
     * Item ids 2, 3, 4 and 6 are taken as column counts and saved. Choosing the current count does
     * nothing. A new count is posted as a ColumnsChangeEvent, and this page applies it through
     * onColumnsChange like any other subscriber.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            // With no images, select falls through to the toast below instead of entering
            // selection mode.
            if (adapter.getAllImages().size() != 0) {
                adapter.enterSelectMode();
                return;
            }
        } else if (item.getId() == R.string.play_slide_show) {
            List<ImageEntity> list = adapter.getAllImages();
            if (list.size() != 0) {
                PhotoPreviewActivity.openSlideshow(activity, list, null);
                return;
            }
        } else if (item.getId() == 2) {
            if (AppPreferences.getInstance().getImageColumn() == 2) return;
            AppPreferences.getInstance().setImageColumn(2);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 3) {
            if (AppPreferences.getInstance().getImageColumn() == 3) return;
            AppPreferences.getInstance().setImageColumn(3);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 4) {
            if (AppPreferences.getInstance().getImageColumn() == 4) return;
            AppPreferences.getInstance().setImageColumn(4);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else if (item.getId() == 6) {
            if (AppPreferences.getInstance().getImageColumn() == 6) return;
            AppPreferences.getInstance().setImageColumn(6);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
            return;
        } else {
            // Every id not handled above goes to the selection actions in onPopupItemClick.
            onPopupItemClick(item);
            return;
        }
        // Reached only when select or slideshow found no images.
        ToastUtil.show(activity, R.string.not_play_slide);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back only to leave selection mode; otherwise it returns false.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
            return true;
        }
        return false;
    }
}
