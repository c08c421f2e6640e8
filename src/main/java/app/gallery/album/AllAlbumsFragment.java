/*
 * Shows a grid of all albums for GalleryGroupUtils.defaultMode with a trash album at the end, plus
 * a multi-select mode for hiding, deleting, renaming or opening the selected albums. A loading
 * animation plays while data loads. The constructor builds the views, then starts the animation
 * and wires the RecyclerView to a TrashAlbumAdapter that shares one GroupSelection with this page.
 * Selection count and mode changes come back through the SelectionListener callbacks, which update
 * the top and bottom bars. loadDataInBackground assembles the main, special and trash groups, and
 * onLoaded gives them to the adapter and decides whether to stop the animation. While attached,
 * the page listens on MainThreadBus for column, data and sort events.
 */
package app.gallery.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.ads.GalleryGroupUtils;
import app.ads.GroupSelection;
import com.squareup.otto.Subscribe;
import app.core.AppPreferences;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.gallery.adapter.TrashAlbumAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.event.Creator;
import app.gallery.event.Flags;
import app.gallery.event.Marker;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.hide.db.HiddenImageDao;

import com.airbnb.lottie.LottieAnimationView;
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

public class AllAlbumsFragment extends BasePage implements GroupSelection.SelectionListener {

    private GridLayoutManager layoutManager;
    private TrashAlbumAdapter adapter;
    private GalleryRecyclerView recyclerView;
    /**
     * The adapter is given this same selector, so it and this page work from one selection; its
     * enabled flag drives isSelectMode, onClick and onBackPressed.
     */
    private GroupSelection selector;
    private View emptyView;
    /**
     * Lottie animation that plays from construction until onLoaded hides it.
     */
    private LottieAnimationView loadingView;

    /**
     * initViews must run first because initRecyclerView uses the loadingView and recyclerView
     * fields that initViews looks up.
     */
    public AllAlbumsFragment(BaseActivity activity) {
        super(activity);
        initViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The animation starts before any data arrives, and only onLoaded stops it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        selector = new GroupSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(activity, 8f)));
        layoutManager = new GridLayoutManager(activity, AppPreferences.getInstance().getAlbumColumn());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and the image queries in handleBottomClick all use
        // GalleryGroupUtils.defaultMode, so this page has no per-instance type for them.
        adapter = new TrashAlbumAdapter(activity, selector, GalleryGroupUtils.defaultMode);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // Count changes go to onCountChanged and mode changes go to onEnabledChanged on this page.
        selector.setListener(this);
    }

    /**
     * Inflates the top selection bar, the list layout with its loading animation and the bottom
     * album bar, and sets this page as the click listener for their buttons, so clicks are routed
     * through onClick.
     */
    private void initViews() {
        topView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
        selectAllView = topView.findViewById(R.id.select_all);
        selectCountText = topView.findViewById(R.id.select_count);
        backButton = topView.findViewById(R.id.select_back);
        selectAllView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        loadingView = rootView.findViewById(R.id.load_anim_view);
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
     * needs a matching view id and a click that ClickUtil accepts, so a rejected click does
     * nothing.
     */
    private void handleBottomClick(View v) {
        List<GroupEntity> groups = selector.getSelected();
        if (groups.isEmpty()) {
            ToastUtil.show(activity, R.string.selected_bucket);
            return;
        }
        int id = v.getId();
        if (id == R.id.bottom_album_hide && com.lb.library.ClickUtil.isValidClick()) {
            // Every image of the selected albums in defaultMode is gathered, and refreshData runs
            // once the hide completes, leaving select mode.
            List<ImageEntity> imageEntities = ImageDbManager.getInstance().getImagesInGroups(groups, GalleryGroupUtils.defaultMode);
            ImageActions.hideImages(activity, imageEntities, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    refreshData();
                }
            });
        } else if (id == R.id.bottom_album_delete && com.lb.library.ClickUtil.isValidClick()) {
            List<ImageEntity> imageEntities = ImageDbManager.getInstance().getImagesInGroups(groups, GalleryGroupUtils.defaultMode);
            ImageActions.confirmDelete(activity, imageEntities, new ImageActions.OnCompleteListener() {
                @Override
                public void onComplete() {
                    refreshData();
                }
            });
        } else if (id == R.id.bottom_album_rename && com.lb.library.ClickUtil.isValidClick()) {
            // Rename and details act on the first selected album only; onCountChanged disables
            // both buttons when more than one album is selected.
            showRenameGroupDialog(selector.getSelected().get(0));
        } else if (id == R.id.bottom_album_details && com.lb.library.ClickUtil.isValidClick()) {
            DetailAlbumActivity.startAlbumDetail(activity, selector.getSelected().get(0), true);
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
        // The cast assumes the object is the list built by loadDataInBackground.
        List<GroupEntity> groupEntities = (List<GroupEntity>) object;
        adapter.setGroups(groupEntities);
        // keep the loading animation while the list is still empty, unless the flag is set
        if (DefaultValues.FLAG_FIVE || !groupEntities.isEmpty()) {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            // The empty view is handed to the list only in the same branch that stops the
            // animation, so an empty first result with the flag off does not set it.
            recyclerView.setEmptyView(emptyView);
        }
    }

    /**
     * Leaves select mode and redraws the grid; this runs after hide or delete, on the back button
     * and on a back press.
     */
    @Override
    public void refreshData() {
        selector.setEnabled(false);
        adapter.reload();
    }

    /**
     * Turns select mode on if needed, then either clears the selection or selects a copy of the
     * adapter's groups with the locked ones removed, so the adapter's own list is not touched.
     * Example: with ids 3, 4 and 6 where only 4 is locked, the selection is 3 and 6.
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
                // locked groups are left out of select-all
                if (!adapter.isLocked(entity.getId())) {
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
     * 1 selected, details is active and rename is dimmed only for a system group. With 0 selected,
     * both are active. Select-all shows as on when the count equals adapter.countLocked().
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
     * Casts the activity to MainActivity to switch its selection UI, so this page must be hosted
     * by one; the bars are then reset and the grid reloaded.
     */
    @Override
    public void onEnabledChanged(boolean selectMode) {
        ((MainActivity) activity).switchSelectionMode(selectMode);
        resetOperationBar();
        adapter.reload();
    }

    @Override
    public void attach(ViewGroup container) {
        // Registration here and unregistration in detach bound the time in which the @Subscribe
        // methods below receive bus events.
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
     * Back goes through refreshData only when select mode is on. Select-all toggles from the
     * view's current selected state. Any other id that is not the new-album button is treated as a
     * bottom-bar button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_back) {
            if (selector.isEnabled()) {
                refreshData();
            }
        } else if (id == R.id.select_all) {
            selectAll(!v.isSelected());
        } else if (id == R.id.new_album_button) {
            // A new album can be created only once at least one group is loaded; otherwise the
            // not_play_slide toast is shown instead of the dialog.
            if(adapter.getGroups().isEmpty()){
                ToastUtil.show(activity, R.string.not_play_slide);
            } else {
                showCreateGroupDialog();
            }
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

    /**
     * This page subscribes to PositionedImage, Flags and Creator events, and each of them simply
     * reloads the data.
     */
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
        items.add(PopupItem.ofRes(R.string.collage));
        items.add(PopupItem.ofArrow(R.string.display_columns));
        items.add(PopupItem.ofRes(R.string.create_video));
        items.add(PopupItem.ofRes(R.string.play_slide_show));
        items.add(PopupItem.ofRes(R.string.exclude_album));
        items.add(PopupItem.ofRes(R.string.new_album));
        items.add(PopupItem.ofRes(R.string.trash));
        items.add(PopupItem.ofRes(R.string.setting));
        return items;
    }

    @Override
    public boolean isSelectMode() {
        return selector != null && selector.isEnabled();
    }

    /**
     * Select and slideshow fall through to the not_play_slide toast at the end when their list is
     * empty. Every other id, including the column ids, enters the else branch, which always
     * returns.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        if (item.getId() == R.string.select) {
            if (!adapter.getGroups().isEmpty()) {
                enterSelectMode();
                return;
            }
        } else if (item.getId() == R.string.play_slide_show) {
            // The slideshow reads images for the inherited type field, while the grid and the
            // bottom-bar actions use defaultMode.
            List<ImageEntity> imageList = ImageDbManager.getInstance().getImagesByType(type);
            if (imageList.size() != 0) {
                PhotoPreviewActivity.openSlideshow(activity, imageList, null);
                return;
            }
        } else {
            // Ids 2, 3 and 4 each set that many album columns. Example: choosing 4 when 3 is saved
            // stores 4 and posts a Marker, which makes onColumnsChange set the span to 4; choosing
            // the count that is already saved returns without posting.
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
        // Main groups come first and special groups are appended after them, so the list from
        // buildMainGroups must accept addAll.
        List<GroupEntity> list = GalleryGroupUtils.buildMainGroups(activity, GalleryGroupUtils.defaultMode);
        list.addAll(GalleryGroupUtils.loadGroupsWithSpecial(activity, GalleryGroupUtils.defaultMode));
        // append the trash album with its item count
        int trashCount = HiddenImageDao.getInstance().queryTrashed().size();
        // The trash entry is built here with id 11 and the localized trash title, and it is always
        // added last, after the main and special groups.
        GroupEntity trashGroup = new GroupEntity(11, activity.getString(R.string.trash));
        trashGroup.setCount(trashCount);
        list.add(trashGroup);
        return list;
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
