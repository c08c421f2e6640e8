/*
 * Shows the album groups for one image type as a grid, with a multi-select mode. In that mode the
 * top bar shows the selected count and the select-all state, and the bottom bar hides, deletes,
 * renames or opens details for the selected groups. The constructor builds the views before it
 * wires the RecyclerView. The GroupSelection reports count and mode changes back through the
 * SelectionListener callbacks, which keep both bars in step. Group data comes from
 * loadDataInBackground and reaches the adapter in onLoaded. While attached, the page listens on
 * MainThreadBus: a Marker event changes the column count, and the other subscribed events reload
 * the data.
 */
package app.gallery.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.ads.GalleryGroupUtils;
import app.ads.GroupSelection;
import com.squareup.otto.Subscribe;
import app.core.AppPreferences;
import app.core.ImageActions;
import app.gallery.adapter.AlbumAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.dialog.SortByDialog;
import app.gallery.event.Creator;
import app.gallery.event.Flags;
import app.gallery.event.Marker;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;

import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumGridFragment extends BasePage implements GroupSelection.SelectionListener {

    private GridLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private GalleryRecyclerView recyclerView;
    /**
     * The adapter is given this same selector, so the grid and this page see one selection; its
     * enabled flag is what isSelectMode, onClick and onBackPressed test to decide whether select
     * mode is on.
     */
    private GroupSelection selector;
    private View emptyView;

    /**
     * initViews must run first because initRecyclerView configures the recyclerView field that
     * initViews looks up; in the other order that field would still be null.
     */
    public AlbumGridFragment(BaseActivity activity, int imageType) {
        super(activity, imageType);
        initViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        selector = new GroupSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(activity, 8f)));
        // The starting span is the saved album column count; later changes are applied by
        // onColumnsChange when a Marker event arrives.
        layoutManager = new GridLayoutManager(activity, AppPreferences.getInstance().getAlbumColumn());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(activity, selector, type);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Count changes go to onCountChanged and mode changes go to onEnabledChanged on this page.
        selector.setListener(this);
    }

    /**
     * Inflates the top selection bar, the list layout and the bottom album bar, and makes this
     * page the click listener for their buttons, so every click is routed through onClick.
     */
    private void initViews() {
        topView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        selectAllView = topView.findViewById(R.id.select_all);
        selectCountText = topView.findViewById(R.id.select_count);
        backButton = topView.findViewById(R.id.select_back);
        selectAllView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyView = rootView.findViewById(R.id.empty_view);
        bottomView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_album_operation, null);
        bottomView.findViewById(R.id.bottom_album_hide).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        bottomView.findViewById(R.id.bottom_album_details).setOnClickListener(this);
    }

    /**
     * Acts on the current selection and only shows a toast when nothing is selected. Each branch
     * needs both a matching view id and a click that ClickUtil accepts, so a rejected click
     * matches no branch and does nothing.
     */
    private void handleBottomClick(View v) {
        List<GroupEntity> groups = selector.getSelected();
        if (groups.isEmpty()) {
            ToastUtil.show(activity, R.string.selected_bucket);
            return;
        }
        int id = v.getId();
        if (id == R.id.bottom_album_hide && com.lb.library.ClickUtil.isValidClick()) {
            // Every image in the selected groups for this page's type is gathered, and refreshData
            // runs once the hide completes, which leaves select mode and redraws the grid.
            List<ImageEntity> imageEntities = ImageDbManager.getInstance().getImagesInGroups(groups, type);
            ImageActions.hideImages(activity, imageEntities, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    refreshData();
                }
            });
        } else if (id == R.id.bottom_album_delete && com.lb.library.ClickUtil.isValidClick()) {
            List<ImageEntity> imageEntities = ImageDbManager.getInstance().getImagesInGroups(groups, type);
            ImageActions.confirmDelete(activity, imageEntities, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    refreshData();
                }
            });
        } else if (id == R.id.bottom_album_rename && com.lb.library.ClickUtil.isValidClick()) {
            // Rename and details use only the first selected group; onCountChanged makes both
            // buttons unclickable whenever more than one group is selected.
            showRenameGroupDialog(selector.getSelected().get(0));
        } else if (id == R.id.bottom_album_details && com.lb.library.ClickUtil.isValidClick()) {
            DetailAlbumActivity.startAlbumDetail(activity, selector.getSelected().get(0), true);
            // The adapter is reloaded straight after the detail screen is started.
            adapter.reload();
        }
    }

    /**
     * Returns both bars to their idle look: a count of 0, select-all off, and rename and details
     * clickable at full opacity.
     */
    private void resetOperationBar() {
        selectCountText.setText(activity.getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
        bottomView.findViewById(R.id.bottom_album_details).setClickable(true);
        bottomView.findViewById(R.id.bottom_album_details).setAlpha(1f);
        bottomView.findViewById(R.id.bottom_album_rename).setClickable(true);
        bottomView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
    }

    private void enterSelectMode() {
        selector.setEnabled(true);
        adapter.reload();
    }

    @Override
    protected void onLoaded(Object object) {
        // The cast assumes the object is the group list built by loadDataInBackground.
        List<GroupEntity> groupEntities = (List<GroupEntity>) object;
        adapter.setGroups(groupEntities);
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Leaves select mode and redraws the grid; hide and delete completion and the back press both
     * come through here.
     */
    @Override
    public void refreshData() {
        selector.setEnabled(false);
        adapter.reload();
    }

    /**
     * Turns select mode on if it is off, then either clears the selection or selects every loaded
     * group except the excluded ids. The adapter's list is copied first, so removing items does
     * not touch what the adapter holds. Example: groups with ids 1, 7, 5 and 9 give a selection of
     * 7 and 9.
     */
    public void selectAll(boolean selectAll) {
        if (!selector.isEnabled()) {
            selector.setEnabled(true);
        }
        if (!selectAll) {
            selector.clearSelection();
        } else {
            List<GroupEntity> groupEntities = new ArrayList<>(adapter.getGroups());
            Iterator<GroupEntity> iterator = groupEntities.iterator();
            while (iterator.hasNext()) {
                GroupEntity entity = iterator.next();
                // groups with these ids are left out of select-all
                if (!(entity.getId() == 1 || entity.getId() == 5 || entity.getId() == 2)) {
                    continue;
                }
                iterator.remove();
            }
            selector.setSelected(groupEntities);
        }
        adapter.reload();
    }

    /**
     * Example: with 2 selected, details and rename drop to 0.3 alpha and stop taking clicks. With
     * 1 selected, details is active and rename is dimmed only if that group is a system group.
     * With 0 selected, both are active. Select-all shows as on when the count equals
     * adapter.countLocked().
     */
    @Override
    public void onCountChanged(int selectedCount) {
        selectCountText.setText(activity.getString(R.string.share_selected_count, selectedCount));
        selectAllView.setSelected(selectedCount == adapter.countLocked());
        if (selectedCount > 1) {
            bottomView.findViewById(R.id.bottom_album_details).setClickable(false);
            bottomView.findViewById(R.id.bottom_album_details).setAlpha(0.3f);
            bottomView.findViewById(R.id.bottom_album_rename).setClickable(false);
            bottomView.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
        } else {
            bottomView.findViewById(R.id.bottom_album_details).setClickable(true);
            bottomView.findViewById(R.id.bottom_album_details).setAlpha(1f);
            if (selectedCount == 1 && GalleryGroupUtils.isSystemGroup(selector.getSelected().get(0))) {
                bottomView.findViewById(R.id.bottom_album_rename).setClickable(false);
                bottomView.findViewById(R.id.bottom_album_rename).setAlpha(0.3f);
            } else {
                bottomView.findViewById(R.id.bottom_album_rename).setClickable(true);
                bottomView.findViewById(R.id.bottom_album_rename).setAlpha(1f);
            }
        }
    }

    /**
     * Tells the hosting activity to switch its selection UI, so the activity passed in must be a
     * MainActivity or the cast fails; the bars are then reset and the grid redrawn for the new
     * mode.
     */
    @Override
    public void onEnabledChanged(boolean selectMode) {
        ((MainActivity) activity).switchSelectionMode(selectMode);
        resetOperationBar();
        adapter.reload();
    }

    @Override
    public void attach(ViewGroup container) {
        MainThreadBus.getInstance().register(this);
        super.attach(container);
    }

    @Override
    public void detach() {
        MainThreadBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public List<PopupItem> getToolbarMenus() {
        return PopupItemFactory.getGridColumnItems();
    }

    /**
     * Back leaves select mode only if it is on. Select-all toggles from the view's current
     * selected state. Any other click is treated as a bottom-bar button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_back) {
            if (selector.isEnabled()) {
                selector.setEnabled(false);
                adapter.reload();
            }
        } else if (id == R.id.select_all) {
            selectAll(!v.isSelected());
        } else {
            handleBottomClick(v);
        }
    }

    @Subscribe
    public void onColumnsChange(Marker event) {
        // The null check skips the update when the layout manager has not been set.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppPreferences.getInstance().getAlbumColumn());
        }
    }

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

    @Subscribe
    public void onSortTypeChange(Creator event) {
        loadData();
    }

    @Override
    public List<PopupItem> getOptionMenus() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.ofRes(R.string.main_search));
        items.add(PopupItem.ofRes(R.string.camera));
        items.add(PopupItem.ofRes(R.string.select));
        items.add(PopupItem.ofArrow(R.string.view_as));
        items.add(PopupItem.ofRes(R.string.sort_by));
        items.add(PopupItem.ofRes(R.string.collage));
        items.add(PopupItem.ofRes(R.string.create_video));
        items.add(PopupItem.ofRes(R.string.play_slide_show));
        items.add(PopupItem.ofRes(R.string.new_album));
        items.add(PopupItem.ofRes(R.string.trash));
        items.add(PopupItem.ofRes(R.string.setting));
        return items;
    }

    @Override
    public List<PopupItem> getExtraMenus() {
        return PopupItemFactory.getFolderOrTimelineItems(type);
    }

    @Override
    public boolean isSelectMode() {
        return selector != null && selector.isEnabled();
    }

    /**
     * Select and slideshow both need data: when the group list or the image list is empty, control
     * falls through to the not_play_slide toast at the end. Sort opens SortByDialog and returns.
     * Every other id goes into the else branch, which always returns.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            if (!adapter.getGroups().isEmpty()) {
                enterSelectMode();
                return;
            }
        } else if (item.getId() == R.string.sort_by) {
            new SortByDialog(activity).show();
            return;
        } else if (item.getId() == R.string.play_slide_show) {
            List<ImageEntity> imageList = ImageDbManager.getInstance().getImagesByType(type);
            if (imageList.size() != 0) {
                PhotoPreviewActivity.openSlideshow(activity, imageList, null);
                return;
            }
        } else {
            // Ids 2, 3 and 4 each set that many album columns. Example: choosing 3 when 2 is saved
            // stores 3 and posts a Marker, which makes onColumnsChange set the span to 3; choosing
            // the count that is already saved does nothing.
            if (item.getId() == 2) {
                if (AppPreferences.getInstance().getAlbumColumn() == 2) {
                    return;
                }
                AppPreferences.getInstance().setAlbumColumn(2);
                MainThreadBus.getInstance().post(new Marker());
                return;
            }
            if (item.getId() == 3) {
                if (AppPreferences.getInstance().getAlbumColumn() == 3) {
                    return;
                }
                AppPreferences.getInstance().setAlbumColumn(3);
                MainThreadBus.getInstance().post(new Marker());
                return;
            }
            if (item.getId() == 4) {
                if (AppPreferences.getInstance().getAlbumColumn() == 4) {
                    return;
                }
                AppPreferences.getInstance().setAlbumColumn(4);
                MainThreadBus.getInstance().post(new Marker());
                return;
            }
            return;
        }
        ToastUtil.show(activity, R.string.not_play_slide);
    }

    @Override
    protected Object loadDataInBackground() {
        // Queries the groups for this page's image type; the result is the list that onLoaded
        // casts.
        return GalleryGroupUtils.loadGroups(activity, type);
    }

    @Override
    public boolean onBackPressed() {
        // In select mode, back only leaves select mode and reports the press as handled; otherwise
        // it returns false so the press is not consumed here.
        if (selector.isEnabled()) {
            refreshData();
            return true;
        }
        return false;
    }
}
