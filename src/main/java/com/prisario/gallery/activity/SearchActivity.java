/*
 * Runs the gallery search screen: before any query it shows time and place album rows plus saved
 * history keywords; once a query is typed or a tag tapped, it shows matching albums and images.
 * The default data is gathered in loadInBackground and laid out in onDataLoaded. Searches go
 * through one keyword list shared between the UI thread and searchTask. searchTask queries the
 * image database on BackgroundExecutor and posts the results back to the UI thread. Two selection
 * listeners switch between image and album bottom bars, and back presses unwind selection first,
 * then keywords, then the search itself.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.ImageAlbumAdapter;
import app.gallery.adapter.SearchAlbumAdapter;
import app.gallery.adapter.SearchHistoryAdapter;
import app.gallery.data.ImageDbManager;
import app.gallery.event.Flags;
import app.gallery.event.Loader;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.gallery.event.SelectedImageList;
import app.gallery.dialog.ConfirmDialog;
import app.gallery.dialog.EditDialog;
import app.ads.GalleryGroupUtils;
import app.ads.GroupSelection;
import app.ads.ImageSelection;
import app.gallery.menu.PopupItem;
import app.core.AppPreferences;
import app.core.ImageActions;
import app.core.ViewUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.BucketKey;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.SearchView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.DensityUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import photo.view.hd.gallery.R;

/**
 * Fields such as selectCountView, selectAllView, titleSwitcher, bottomOperation, toolbarLayout and
 * the popup animations are not declared here, so they come from BaseImageActivity.
 */
public class SearchActivity extends BaseImageActivity implements SearchHistoryAdapter.HistoryClickListener, SearchView.OnSearchListener {
    /**
     * Row of tags built from the latest search results; its items are disabled while any selection
     * mode is active.
     */
    private SearchHistoryAdapter recommendAdapter;
    /**
     * Feeds the horizontal row of date albums on the default layout; placeAdapter does the same
     * for address albums.
     */
    private SearchAlbumAdapter timeAdapter;
    private SearchAlbumAdapter placeAdapter;
    /**
     * One adapter holds both the matched albums and the matched images, with headers, and owns the
     * image selector and the album (group) selector.
     */
    private ImageAlbumAdapter searchAdapter;
    private ViewGroup albumBottomOperation;
    private ViewGroup imageBottomOperation;
    private GalleryRecyclerView recommendRecyclerView;
    private GalleryRecyclerView timeRecyclerView;
    private GalleryRecyclerView placeRecyclerView;
    private GalleryRecyclerView searchRecyclerView;
    private ConstraintLayout defaultRootView;
    private View defaultLayout;
    private View searchLayout;
    private Group timeGroup;
    private Group placeGroup;
    private Group historyGroup;
    private FlexboxLayout historyFlexBox;
    private SearchView searchView;
    private SlidingSelectLayout slidingSelectLayout;
    /**
     * Set by onDataLoaded; false when there are neither time nor place albums, in which case the
     * default layout is never shown and back finishes the screen.
     */
    private boolean showingDefault = true;
    private final List<BucketKey> keywords = new CopyOnWriteArrayList<>();

    /**
     * A single reused Runnable: every search, rename refresh and data-change refresh submits this
     * same instance to BackgroundExecutor.
     */
    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // Copied so the check on the UI thread compares against exactly the keywords this run
            // queried.
            final List<BucketKey> searched = new ArrayList<>(SearchActivity.this.keywords);
            List<ImageEntity> items = ImageDbManager.getInstance().searchImages(searched);
            List<GroupEntity> collections = ImageDbManager.getInstance().searchAlbums(searched);
            List<BucketKey> recommendKeywords = GalleryGroupUtils.buildSearchTags(items);
            // Runs before the adapter is refreshed, so "new" means not in the results currently on
            // screen.
            SearchActivity.this.recordNewImages(items);
            SearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Searches run side by side, so an earlier one may end last: only the results
                    // for the keywords now in force are shown
                    if (searched.equals(SearchActivity.this.keywords)) {
                        SearchActivity.this.showSearchResults(items, collections, recommendKeywords);
                    }
                }
            });
        }
    };

    /**
     * Handles the album selector. Details and Rename act on a single album, so they are disabled
     * and dimmed to 0.3 whenever more than one is selected. For example, 2 selected gives both
     * disabled at alpha 0.3, while 0 or 1 gives both enabled at 1.0.
     */
    private final GroupSelection.SelectionListener albumSelectionListener = new GroupSelection.SelectionListener() {
        @Override
        public void onCountChanged(int selectedCount) {
            SearchActivity.this.selectCountView.setText(SearchActivity.this.getString(R.string.share_selected_count, selectedCount));
            // Compares against the adapter's album count, so 3 of 3 checks select-all; with no
            // albums at all, a count of 0 also checks it.
            boolean isAllSelected = selectedCount == SearchActivity.this.searchAdapter.getGroupCount();
            SearchActivity.this.selectAllView.setSelected(isAllSelected);
            float alpha;
            if (selectedCount > 1) {
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_details).setEnabled(false);
                alpha = 0.3f;
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_details).setAlpha(0.3f);
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(false);
            } else {
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_details).setEnabled(true);
                alpha = 1.0f;
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_details).setAlpha(1.0f);
                SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_rename).setEnabled(true);
            }
            // Rename's alpha is set after the branch from the same value, so it always matches
            // Details.
            SearchActivity.this.albumBottomOperation.findViewById(R.id.bottom_album_rename).setAlpha(alpha);
        }

        @Override
        public void onEnabledChanged(boolean isEnabled) {
            SearchActivity.this.switchResultsView(isEnabled);
        }
    };

    /**
     * Handles the image selector; mode changes share switchResultsView with the album listener.
     */
    private final ImageSelection.SelectionListener gallerySelectionListener = new ImageSelection.SelectionListener() {
        @Override
        public void onModeChanged(boolean isEnabled) {
            SearchActivity.this.switchResultsView(isEnabled);
        }

        @Override
        public void onChanged() {
            SearchActivity.this.searchAdapter.notifyCheckChanged();
        }

        @Override
        public void onCountChanged(int selectedCount) {
            SearchActivity.this.selectCountView.setText(SearchActivity.this.getString(R.string.share_selected_count, selectedCount));
            SearchActivity.this.selectAllView.setSelected(selectedCount == SearchActivity.this.searchAdapter.getImageCount());
            // Kept in step with the selector so getBottomMenuItems can offer collection or
            // remove_collection for the current picks.
            SearchActivity.this.collected = SearchActivity.this.searchAdapter.getSelector().isAllLocked();
        }
    };

    /**
     * Called when either selection mode turns on or off. Turning on disables recommended tags,
     * shows title child 1 and animates in a bottom container holding just one bar: the image bar
     * if image selection is active, otherwise the album bar. Turning off restores title child 0
     * and animates the container out. Either way the count text is reset to 0.
     */
    private void switchResultsView(boolean isEnabled) {
        if (this.recommendAdapter != null) {
            this.recommendAdapter.setItemsEnabled(!isEnabled);
        }
        ViewGroup bottomView;
        if (isEnabled) {
            this.titleSwitcher.setDisplayedChild(1);
            // Cancels any animation still running from the previous toggle before starting the new
            // one.
            this.bottomOperation.clearAnimation();
            // Image selection mode is checked first; any other enable is treated as album
            // selection.
            if (this.searchAdapter.getSelector().isSelectionMode()) {
                this.imageBottomOperation.setVisibility(View.VISIBLE);
                bottomView = this.albumBottomOperation;
            } else {
                this.albumBottomOperation.setVisibility(View.VISIBLE);
                bottomView = this.imageBottomOperation;
            }
            bottomView.setVisibility(View.GONE);
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            this.titleSwitcher.setDisplayedChild(0);
            this.bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }

        updateSelectionCount();
        if (isEnabled) {
            ViewUtils.hideSoftInput(this);
        }
    }

    /**
     * Runs on the background thread inside searchTask. It keeps result images not already in the
     * adapter, using ImageEntity.equals, and posts them as one SelectedImageList on MainThreadBus.
     * For example, with the adapter holding A and B and the results A and C, [C] is posted; empty
     * results post an empty list.
     */
    private void recordNewImages(List<ImageEntity> resultList) {
        List<ImageEntity> newItems = new ArrayList<>();
        List<ImageEntity> existingItems = this.searchAdapter.getImages();
        for (ImageEntity item : resultList) {
            if (!existingItems.contains(item)) {
                newItems.add(item);
            }
        }
        MainThreadBus.getInstance().post(SelectedImageList.of(newItems));
    }

    /**
     * Must run after initViews, because every view used here is looked up there. The search
     * adapter and both selector listeners are set before initLayoutManagers, whose span lookup
     * reads the adapter.
     */
    private void initRecyclerViews() {
        runInBackground();
        this.searchView.setOnSearchListener(this);
        timeAdapter = new SearchAlbumAdapter(this);
        // Date and address rows are set up the same way: no stable ids, variable size, and 2dp
        // grid spacing.
        timeAdapter.setHasStableIds(false);
        this.timeRecyclerView.setHasFixedSize(false);
        this.timeRecyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 2.0f)));
        this.timeRecyclerView.setAdapter(timeAdapter);
        placeAdapter = new SearchAlbumAdapter(this);
        placeAdapter.setHasStableIds(false);
        this.placeRecyclerView.setHasFixedSize(false);
        this.placeRecyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 2.0f)));
        this.placeRecyclerView.setAdapter(placeAdapter);
        recommendAdapter = new SearchHistoryAdapter(this, this);
        this.recommendRecyclerView.setAdapter(recommendAdapter);
        this.searchAdapter = new ImageAlbumAdapter(this, new GroupEntity(10, null));
        this.searchAdapter.setSlidingLayout(this.slidingSelectLayout);
        this.searchRecyclerView.setAdapter(this.searchAdapter);
        this.searchAdapter.getSelector().setListener(this.gallerySelectionListener);
        this.searchAdapter.getGroupSelector().setListener(this.albumSelectionListener);
        initLayoutManagers();
    }

    /**
     * Builds the toolbar SearchView at the search_view_height dimension with a 16dp right margin
     * and vertical centering. It looks up every view the screen uses and prepares the empty view
     * that searchRecyclerView shows when a search matches nothing.
     */
    private void initViews() {
        this.searchView = new SearchView(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_view_height));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DensityUtil.dp2px(this, 16.0f);
        toolbarLayout.addCustomView(this.searchView, layoutParams);
        this.defaultLayout = findViewById(R.id.default_layout);
        this.searchLayout = findViewById(R.id.search_layout);
        this.defaultRootView = findViewById(R.id.default_root_view);
        this.timeGroup = findViewById(R.id.search_time_group);
        this.placeGroup = findViewById(R.id.search_place_group);
        this.historyGroup = findViewById(R.id.search_history_group);
        findViewById(R.id.history_delete).setOnClickListener(this);
        this.timeRecyclerView = findViewById(R.id.time_recyclerview);
        this.placeRecyclerView = findViewById(R.id.place_recyclerview);
        this.historyFlexBox = findViewById(R.id.history_flex_box);
        this.recommendRecyclerView = findViewById(R.id.recommend_recyclerview);
        this.slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        this.searchRecyclerView = findViewById(R.id.recyclerview);
        View emptyView = findViewById(R.id.empty_view);
        TextView errorMessage = emptyView.findViewById(R.id.empty_message);
        TextView statusMessage = emptyView.findViewById(R.id.empty_message_info);
        errorMessage.setText(getString(R.string.search_album_no_item));
        errorMessage.setTextColor(-6645094);
        // Cleared so only the no-item message and its icon appear.
        statusMessage.setText("");
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.search_not_items);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's
            // minimum size is applied first; a null drawable simply leaves no top icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        errorMessage.setCompoundDrawables(null, drawable, null, null);
        this.searchRecyclerView.setEmptyView(emptyView);
        this.searchRecyclerView.addItemDecoration(new GridSpacingDecoration(2));
    }

    /**
     * Runs on the UI thread only for the current keywords. It always switches to the search
     * layout, hides the tag row when there are no tags, and hands images and albums to the adapter
     * together.
     */
    private void showSearchResults(List<ImageEntity> resultList, List<GroupEntity> collectionList, List<BucketKey> recommendList) {
        this.defaultLayout.setVisibility(View.GONE);
        this.searchLayout.setVisibility(View.VISIBLE);
        if (recommendList == null || recommendList.isEmpty()) {
            this.recommendRecyclerView.setVisibility(View.GONE);
        } else {
            this.recommendRecyclerView.setVisibility(View.VISIBLE);
            this.recommendAdapter.setHistories(recommendList);
        }
        this.searchAdapter.setData(resultList, collectionList);
    }

    /**
     * Rebuilds the chips from scratch on each call, so an empty list clears them. Each chip
     * carries its own keyword in a HistoryItemClick.
     */
    private void showHistory(List<String> keywordList) {
        this.historyFlexBox.removeAllViews();
        for (int i = 0; i < keywordList.size(); i++) {
            String keyword = keywordList.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_search_history, null);
            ((TextView) view.findViewById(R.id.history_text)).setText(keyword);
            view.setOnClickListener(new HistoryItemClick(keywordList.get(i)));
            this.historyFlexBox.addView(view);
        }
    }


    /**
     * Resets the counter to 0 and unchecks select-all on each mode toggle, whatever the actual
     * selection is.
     */
    private void updateSelectionCount() {
        this.selectCountView.setText(getString(R.string.share_selected_count, 0));
        this.selectAllView.setSelected(false);
    }

    private void initLayoutManagers() {
        LinearLayoutManager timeLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        this.timeRecyclerView.setLayoutManager(timeLayoutManager);
        LinearLayoutManager placeLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        this.placeRecyclerView.setLayoutManager(placeLayoutManager);
        this.recommendRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final int imageColumn = AppPreferences.getInstance().getImageColumn();
        // Span count is imageColumn times 3 so that both image columns and three albums per row
        // divide it evenly. For example, imageColumn 4 gives 12 spans: a header takes 12, an album
        // 4, an image 3.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, imageColumn * 3);
        this.searchRecyclerView.setLayoutManager(gridLayoutManager);
        // Headers take the whole row, album items a third of it, images one column
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (SearchActivity.this.searchAdapter.isHeaderPosition(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                return SearchActivity.this.searchAdapter.isAfterAlbumHeader(position) ? gridLayoutManager.getSpanCount() / 3 : gridLayoutManager.getSpanCount() / imageColumn;
            }
        });
    }

    @Override
    protected List<ImageEntity> getSelectedItems() {
        // Returns a new list, so later changes in the selector don't alter what the caller holds.
        return new ArrayList<>(this.searchAdapter.getSelector().getImages());
    }

    /**
     * Routes every bottom-bar button to this activity's onClick; unhide and set-as are hidden on
     * the image bar.
     */
    @Override
    protected void setupViews() {
        ViewGroup imageBottomOperation = findViewById(R.id.image_bottom_operation);
        this.imageBottomOperation = imageBottomOperation;
        imageBottomOperation.setBackground(ContextCompat.getDrawable(this, R.drawable.main_bottom_background));
        imageBottomOperation.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
        imageBottomOperation.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        imageBottomOperation.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        imageBottomOperation.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
        ViewGroup albumBottomOperation = findViewById(R.id.album_bottom_operation);
        this.albumBottomOperation = albumBottomOperation;
        albumBottomOperation.setBackground(ContextCompat.getDrawable(this, R.drawable.main_bottom_background));
        albumBottomOperation.findViewById(R.id.bottom_album_hide).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_rename).setOnClickListener(this);
        albumBottomOperation.findViewById(R.id.bottom_album_details).setOnClickListener(this);
    }

    /**
     * Appends a tapped recommended tag as an extra keyword and reruns the search. A tag already in
     * the list, by BucketKey.equals, is ignored and nothing reruns.
     */
    @Override
    public void onHistoryClick(BucketKey folder) {
        ViewUtils.hideSoftInput(this);
        if (!this.keywords.contains(folder)) {
            this.keywords.add(folder);
            BackgroundExecutor.getExecutor().execute(this.searchTask);
        }
    }

    /**
     * Collects date albums, address albums and saved history into one SearchData; onDataLoaded
     * casts its result back to SearchData, so the two must stay in step.
     */
    @Override
    protected Object loadInBackground() {
        SearchData data = new SearchData();
        data.timeGroups = ImageDbManager.getInstance().getDateGroups(this);
        data.placeGroups = ImageDbManager.getInstance().getAddressGroups();
        data.historyKeywords = GalleryGroupUtils.loadSavedFolders();
        return data;
    }

    @Override
    protected void onDataLoaded(Object result) {
        SearchData data = (SearchData) result;
        // History alone does not count as default content: no time albums and 3 place albums gives
        // true, while only saved keywords gives false.
        this.showingDefault = !data.timeGroups.isEmpty() || !data.placeGroups.isEmpty();
        if (data.timeGroups.isEmpty()) {
            timeGroup.setVisibility(View.GONE);
        } else {
            timeGroup.setVisibility(View.VISIBLE);
            timeAdapter.setGroups(data.timeGroups);
        }
        if (data.placeGroups.isEmpty()) {
            placeGroup.setVisibility(View.GONE);
        } else {
            placeGroup.setVisibility(View.VISIBLE);
            placeAdapter.setGroups(data.placeGroups);
        }
        if (data.historyKeywords.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showHistory(data.historyKeywords);
        }
        // Keeps the search layout when a search is active, so a reload triggered by a data-change
        // event doesn't hide the results.
        if (!this.showingDefault || !this.keywords.isEmpty()) {
            this.defaultLayout.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
        } else {
            this.defaultLayout.setVisibility(View.VISIBLE);
            this.searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holder passed from loadInBackground to onDataLoaded; all three lists must be non-null, since
     * onDataLoaded calls isEmpty on each.
     */
    static class SearchData {
        List<GroupEntity> timeGroups;
        List<GroupEntity> placeGroups;
        List<String> historyKeywords;
    }

    /**
     * Typed text replaces the whole keyword list with a single key named by the text, dropping any
     * tags added earlier.
     */
    @Override
    public void performSearch(String searchText) {
        this.keywords.clear();
        BucketKey key = new BucketKey(0);
        key.setName(searchText);
        this.keywords.add(key);
        BackgroundExecutor.getExecutor().execute(this.searchTask);
    }

    @Override
    protected void shareSelected() {
        // Passes all search images together with the selector, rather than only the selected list.
        ShareActivity.startShareForResult(this, this.searchAdapter.getImages(), this.searchAdapter.getSelector());
    }

    @Override
    protected void refreshAfterAction() {
        if (this.searchAdapter.getSelector().isSelectionMode()) {
            this.searchAdapter.clearImageSelection();
        }
        if (this.searchAdapter.getGroupSelector().isEnabled()) {
            this.searchAdapter.clearGroupSelection();
        }
    }

    /**
     * The input is prefilled with the album's name and fully selected. Blank or whitespace-only
     * input shows a toast and returns before dismiss, so the dialog stays open. A successful
     * rename clears album selection and reruns the search so the new name appears; the dialog
     * closes whether or not the rename succeeded.
     */
    public void showRenameDialog(final GroupEntity group) {
        Dialog dialog = new EditDialog(this, 1, new EditDialog.EditListener() {
            @Override
            public void bindInput(EditText input) {
                input.setText(group.getBucketName());
                input.setSelectAllOnFocus(true);
                input.setHighlightColor(SearchActivity.this.getResources().getColor(R.color.edit_text_hight_hint));
                KeyboardUtil.showSoftInput(input, SearchActivity.this);
            }

            @Override
            public void onConfirm(EditDialog dialog, String newName) {
                if (TextUtils.isEmpty(newName.trim())) {
                    ToastUtil.show(SearchActivity.this, R.string.new_album_name);
                    return;
                }
                if (ImageActions.renameGroup(group, newName)) {
                    SearchActivity.this.searchAdapter.clearGroupSelection();
                    BackgroundExecutor.getExecutor().execute(SearchActivity.this.searchTask);
                }
                dialog.dismiss();
            }
        });
        // An exception from show() is printed instead of ending the activity.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initRecyclerViews();
    }

    /**
     * Builds the "more" menu for selected images. Add-to-album and exif are always present.
     * Collage appears unless GalleryGroupUtils.allPublic holds, and the collection entry flips to
     * remove_collection when all picks are locked. set_up_photos appears only for exactly one
     * image without hasVisibleImage.
     */
    @Override
    public List<PopupItem> getBottomMenuItems() {
        List<ImageEntity> selectedItems = this.searchAdapter.getSelector().getImages();
        List<PopupItem> menuItems = new ArrayList<>();
        menuItems.add(PopupItem.ofRes(R.string.main_add_to_album));
        if (!GalleryGroupUtils.allPublic(selectedItems)) {
            menuItems.add(PopupItem.ofRes(R.string.collage));
        }
        menuItems.add(PopupItem.ofRes(this.searchAdapter.getSelector().isAllLocked() ? R.string.remove_collection : R.string.collection));
        if (selectedItems.size() == 1) {
            if (!GalleryGroupUtils.hasVisibleImage(selectedItems)) {
                menuItems.add(PopupItem.ofRes(R.string.set_up_photos));
            }
        }
        menuItems.add(PopupItem.ofRes(R.string.main_exif));
        return menuItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Unwinds one level per press: image selection, then album selection, then extra keywords. For
     * example, keywords [text, tagA, tagB] lose tagB on the first press and tagA on the second,
     * each followed by a new search. With one keyword left, the search is cleared back to the
     * default layout, or the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (this.searchAdapter.getSelector().isSelectionMode()) {
            this.searchAdapter.clearImageSelection();
        } else if (this.searchAdapter.getGroupSelector().isEnabled()) {
            this.searchAdapter.clearGroupSelection();
        } else if (this.keywords.size() > 1) {
            this.keywords.remove(this.keywords.size() - 1);
            BackgroundExecutor.getExecutor().execute(this.searchTask);
        } else if (!this.showingDefault || this.defaultLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            this.searchView.setSearchText("");
            this.keywords.clear();
            this.searchAdapter.clearImages();
            this.defaultLayout.setVisibility(View.VISIBLE);
            this.searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The base class handles shared buttons first. Every album action here needs at least one
     * selected album; rename and details act on the first one, which the album listener ensures is
     * the only one.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.history_delete) {
            new ConfirmDialog(this, getString(R.string.delete), getString(R.string.msg_clear_search_history), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving an empty list wipes the stored history; the chips are then cleared
                    // and the section hidden.
                    ArrayList<String> empty = new ArrayList<>();
                    GalleryGroupUtils.saveCommaSeparated(empty);
                    SearchActivity.this.showHistory(empty);
                    SearchActivity.this.historyGroup.setVisibility(View.GONE);
                }
            }).show();
        } else if (id == R.id.bottom_album_hide) {
            List<GroupEntity> selectedGroups = this.searchAdapter.getGroupSelector().getSelected();
            if (selectedGroups.isEmpty()) {
                ToastUtil.show(this, R.string.selected_bucket);
            } else {
                // The images of every selected album are gathered and hidden as one batch; album
                // selection is cleared only when hiding completes.
                List<ImageEntity> selectedImages = ImageDbManager.getInstance().getImagesInGroups(selectedGroups, GalleryGroupUtils.defaultMode);
                ImageActions.hideImages(this, selectedImages, new ImageActions.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        SearchActivity.this.searchAdapter.clearGroupSelection();
                    }
                });
            }
        } else if (id == R.id.bottom_album_delete) {
            List<GroupEntity> selectedGroups = this.searchAdapter.getGroupSelector().getSelected();
            if (selectedGroups.isEmpty()) {
                ToastUtil.show(this, R.string.selected_bucket);
            } else {
                // Deletion goes through a confirmation first, and album selection is cleared only
                // after it completes.
                List<ImageEntity> selectedImages = ImageDbManager.getInstance().getImagesInGroups(selectedGroups, GalleryGroupUtils.defaultMode);
                ImageActions.confirmDelete(this, selectedImages, new ImageActions.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        SearchActivity.this.searchAdapter.clearGroupSelection();
                    }
                });
            }
        } else if (id == R.id.bottom_album_rename) {
            List<GroupEntity> selectedGroups = this.searchAdapter.getGroupSelector().getSelected();
            if (selectedGroups.isEmpty()) {
                ToastUtil.show(this, R.string.selected_bucket);
            } else {
                showRenameDialog(selectedGroups.get(0));
            }
        } else if (id == R.id.bottom_album_details) {
            List<GroupEntity> selectedGroups = this.searchAdapter.getGroupSelector().getSelected();
            if (selectedGroups.isEmpty()) {
                ToastUtil.show(this, R.string.selected_bucket);
            } else {
                DetailAlbumActivity.startAlbumDetail(this, selectedGroups.get(0), true);
            }
        }
    }

    @Subscribe
    public void onDataChange(PositionedImage event) {
        runInBackground();
        if (!this.keywords.isEmpty()) {
            BackgroundExecutor.getExecutor().execute(this.searchTask);
        }
    }

    @Subscribe
    public void onDataChange(Provider event) {
        runInBackground();
        if (!this.keywords.isEmpty()) {
            BackgroundExecutor.getExecutor().execute(this.searchTask);
        }
    }

    @Subscribe
    public void onDataChange(Flags event) {
        runInBackground();
        if (!this.keywords.isEmpty()) {
            BackgroundExecutor.getExecutor().execute(this.searchTask);
        }
    }

    @Subscribe
    public void onSaveSearchText(Loader event) {
        if (this.keywords.isEmpty()) {
            return;
        }
        String latestKeyword = this.keywords.get(0).getName();
        List<String> savedKeywords = GalleryGroupUtils.loadSavedFolders();
        if (!savedKeywords.contains(latestKeyword)) {
            this.historyGroup.setVisibility(View.VISIBLE);
            // Applies the group's new visibility to the views it references inside the default
            // root layout.
            this.historyGroup.updatePreLayout(this.defaultRootView);
        } else if (!savedKeywords.contains(latestKeyword)) {
            return;
        } else {
            savedKeywords.remove(latestKeyword);
        }
        savedKeywords.add(0, latestKeyword);
        GalleryGroupUtils.saveCommaSeparated(savedKeywords);
        showHistory(savedKeywords);
    }

    @Override
    public void onSearchClosed() {
        if (this.searchAdapter.getSelector().isSelectionMode()) {
            this.searchAdapter.clearImageSelection();
        } else if (this.searchAdapter.getGroupSelector().isEnabled()) {
            this.searchAdapter.clearGroupSelection();
        }
        this.keywords.clear();
        this.searchAdapter.clearImages();
        this.defaultLayout.setVisibility(View.VISIBLE);
        this.searchLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean allSelected) {
        this.searchAdapter.setAllChecked(allSelected);
    }

    @Override
    public View getMainContainer() {
        return findViewById(R.id.sliding_select_layout);
    }

    /**
     * One listener per history chip, holding that chip's saved keyword.
     */
    class HistoryItemClick implements View.OnClickListener {
        String keyword;

        HistoryItemClick(String text) {
            this.keyword = text;
        }

        @Override
        public void onClick(View view) {
            SearchActivity.this.searchView.setSearchText(this.keyword);
            SearchActivity.this.onSaveSearchText(null);
        }
    }
}
