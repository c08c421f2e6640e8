/*
 * Shows the hidden images of one named album as a grouped, selectable grid, and turns menu,
 * selection and bus events into reloads of that grid. launch passes the album name through the
 * intent, and onViewCreated reads it before setupAdapter starts the first load, so the query in
 * loadInBackground already has its album. The grouped result reaches onDataLoaded, which either
 * fills the adapter or closes the page when nothing is left. Launcher, PositionedImage and
 * Resolver events each rerun that load, while ColumnsChangeEvent only changes the grid's span
 * count. The adapter's selector reports back through the SelectionListener callbacks, which drive
 * the select-mode title, count label and bottom bar.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.SelectableGroupAdapter;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Resolver;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.hide.db.HiddenImageDao;
import app.gallery.data.MediaScanner;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.gallery.menu.DownwardListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.gallery.menu.SortOptionsPopupWindow;
import app.gallery.menu.ViewOptionsPopupWindow;
import app.core.AppPreferences;
import app.core.DefaultValues;
import app.core.ImageActions;

import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Registers itself as the selector's listener, so selection changes inside the adapter arrive here
 * as onChanged, onCountChanged and onModeChanged.
 */
public class AlbumPrivacyActivity extends BaseImageActivity implements ImageSelection.SelectionListener {
    /**
     * Set once from the intent extra; every load queries hidden images by this name.
     */
    private String albumName;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    /**
     * Created once in setupAdapter; most handlers use it without a null check, so they assume
     * onViewCreated has already run.
     */
    private SelectableGroupAdapter adapter;
    /**
     * Kept as a field so column-change events and the span lookup can read and change its span
     * count later.
     */
    private GridLayoutManager layoutManager;
    private SlidingSelectLayout slidingSelectLayout;

    @Override
    public void onChanged() {
        // Redraws every cell so the selection marks follow the selector's new state.
        adapter.refreshAll();
    }

    @Override
    public void onCountChanged(int selectedCount) {
        selectCountView.setText(getString(R.string.share_selected_count, selectedCount));
        // The select-all toggle is set only when the selected count equals the adapter's item
        // count: 5 of 5 selected sets it, and 4 of 5 clears it.
        setSelectAllState(selectedCount == adapter.countItems());
    }

    @Override
    public void onModeChanged(boolean selectMode) {
        // Entering select mode shows the title's second child and slides the bottom bar in;
        // leaving shows the first child and plays the out animation.
        if (selectMode) {
            titleSwitcher.setDisplayedChild(1);
            // Clearing first drops any animation still running on the bar before the next one
            // starts.
            bottomOperation.clearAnimation();
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }
        // Either way the count label goes back to zero and select-all is cleared, so a new
        // selection starts from an empty bar.
        resetSelectionBar();
    }

    private void setSelectAllState(boolean allSelected) {
        selectAllView.setSelected(allSelected);
    }

    @Override
    protected void shareSelected() {
        // Passes both the full image list and the selector itself, not only the selected images.
        ShareActivity.startShareForResult(this, adapter.getAllImages(), adapter.getSelector());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because && binds tighter than ||, request code 1 schedules a media rescan whatever its
        // result code, while codes 2 and 3 do so only on RESULT_OK.
        if ((requestCode == 3 || requestCode == 2)
                && resultCode == RESULT_OK || requestCode == 1) {
            MediaScanner.getInstance().scheduleScan();
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // Code 6 with RESULT_OK only leaves select mode; no reload starts here.
            adapter.exitSelectMode();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_bottom;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the toolbar shows only what menu_sub defines, even if items were
        // added before.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.menu_more) {
            // Looks up the overflow button on the toolbar so the sort popup can anchor to it; if
            // the button is not found, the tap does nothing.
            View view = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (view != null) {
                new SortOptionsPopupWindow(this, this).show(view);
            }
        }
        return true;
    }

    public static void launch(Context context, String albumName) {
        Intent intent = new Intent(context, AlbumPrivacyActivity.class);
        // The key must match the one read in onViewCreated, which uses this name for the title and
        // for the hidden-image query.
        intent.putExtra("album_name", albumName);
        context.startActivity(intent);
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        // The list order is the popup order; onItemSelected compares each tapped item's id with
        // these same string resources.
        List<PopupItem> modePopups = new ArrayList<>();
        modePopups.add(PopupItem.ofRes(R.string.add_photos));
        modePopups.add(PopupItem.ofRes(R.string.select));
        modePopups.add(PopupItem.ofArrow(R.string.display_columns));
        modePopups.add(PopupItem.ofArrow(R.string.sort_by));
        modePopups.add(PopupItem.ofRes(R.string.collage));
        modePopups.add(PopupItem.ofRes(R.string.play_slide_show));
        modePopups.add(PopupItem.ofRes(R.string.security_settings));
        modePopups.add(PopupItem.ofRes(R.string.setting));
        return modePopups;
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        List<ImageEntity> mSelectedImages = adapter.getSelector().getImages();
        List<PopupItem> bottomPopups = new ArrayList<>();
        PopupItem setas = PopupItem.ofRes(R.string.set_up_photos);
        // Set-as is disabled when more than one image is selected or when hasVisibleImage reports
        // true for the selection.
        if (mSelectedImages.size() > 1 || GalleryGroupUtils.hasVisibleImage(mSelectedImages)) {
            setas.setEnabled(false);
        }
        bottomPopups.add(setas);
        bottomPopups.add(PopupItem.ofRes(R.string.remove_from_folder));
        return bottomPopups;
    }

    @Override
    public List<PopupItem> getToolbarMenuItems() {
        return PopupItemFactory.getSortItems();
    }

    @Override
    public List<PopupItem> getOptionMenuItems() {
        return PopupItemFactory.getWideGridColumnItems();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void setAllSelected(boolean selectAllState) {
        adapter.setAllSelected(selectAllState);
    }

    @Override
    protected void refreshAfterAction() {
        // Select mode is left only if it is still on, so calling this outside select mode does
        // nothing.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
        }
    }

    @Override
    protected List<ImageEntity> getSelectedItems() {
        // Returns a new list, so a caller that edits it does not change the list the selector
        // hands out.
        return new ArrayList<>(adapter.getSelector().getImages());
    }

    @Override
    protected void setupViews() {
        bottomOperation.setBackground(ContextCompat.getDrawable(this, R.drawable.main_bottom_background));
        // The hide and set-as buttons are removed from the bottom bar; the other four send their
        // clicks to this activity as listener.
        bottomOperation.findViewById(R.id.bottom_menu_hide).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
        bottomOperation.findViewById(R.id.bottom_menu_unhide).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
        bottomOperation.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
    }

    @Override
    protected Object loadInBackground() {
        // Fetches the hidden images stored under albumName and groups them; the grouped list is
        // returned as a plain Object.
        return GalleryGroupUtils.groupImages(HiddenImageDao.getInstance().queryByAlbum(albumName));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object data) {
        // The cast is unchecked because the loader hands back Object; it relies on groupImages
        // returning a List.
        List groups = (List) data;
        // An empty result closes the page: after the last image is removed from this album and the
        // grid reloads, zero groups arrive and the activity finishes.
        if (groups.size() == 0) {
            finish();
        } else {
            adapter.setGroups(groups);
            // The empty view is attached only on a non-empty load.
            recyclerView.setEmptyView(emptyView);
        }
    }

    @Override
    protected void onViewCreated(View decorView, Bundle savedInstanceState) {
        super.onViewCreated(decorView, savedInstanceState);
        // Must be read before setupAdapter, since that starts the first load, which queries by
        // this name.
        this.albumName = getIntent().getStringExtra("album_name");
        toolbarLayout.setTitle(albumName);
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        TextView tvEmpty = emptyView.findViewById(R.id.empty_message);
        TextView tvEmpty_info = emptyView.findViewById(R.id.empty_message_info);
        tvEmpty.setText(getString(R.string.private_no_items));
        tvEmpty_info.setText(getString(R.string.private_no_items));
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.image_empty);
        if (drawable != null) {
            // setCompoundDrawables needs explicit bounds, so they are set to the drawable's own
            // minimum size before it is placed above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvEmpty.setCompoundDrawables(null, drawable, null, null);
        }
        setupAdapter();
    }

    private void setupAdapter() {
        setupLayoutManager();
        // Guarded so a second call reuses the existing adapter and its selector listener.
        if (adapter == null) {
            adapter = new SelectableGroupAdapter(this, null);
            adapter.setSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        // Needs the adapter, which is why it is added after the creation block.
        recyclerView.addItemDecoration(new GroupItemDecoration(this, adapter));
        // Starts the first load of this album's groups.
        runInBackground();
    }

    private void resetSelectionBar() {
        selectCountView.setText(getString(R.string.share_selected_count, 0));
        selectAllView.setSelected(false);
    }

    private void setupLayoutManager() {
        // The column count comes from preferences, the same value the column menu writes and
        // onColumnsChange applies again.
        layoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(layoutManager);
        // headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns a header takes all 3 spans and each image takes 1, so images wrap
                // three to a row below their header.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Subscribe
    public void onAlbumChange(Launcher event) {
        // Reloads the album on a Launcher event; this page also posts one itself after removing
        // images.
        runInBackground();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; a press outside select mode closes the page through
        // AndroidUtil.end.
        if (adapter.getSelector().isSelectionMode()) {
            adapter.exitSelectMode();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Subscribe
    public void onCancelLock(Token event) {
        // A Token event closes this page outright.
        finish();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // The null check covers an event that arrives before setupLayoutManager has run; only the
        // span count changes and no reload starts.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppPreferences.getInstance().getImageColumn());
        }
    }

    @Subscribe
    public void onDataChange(PositionedImage event) {
        runInBackground();
    }

    @Subscribe
    public void onLockPrivate(Stub event) {
        checkLock();
    }

    @Subscribe
    public void onPrivacySortChange(Resolver event) {
        runInBackground();
    }

    @Override
    public void onItemSelected(PopupItem item, View targetView) {
        if (item.getId() == R.string.add_photos) {
            AddSelectPrivacyActivity.start(this, albumName);
        } else if (item.getId() == R.string.select) {
            // Select mode is refused with a toast when the album has no images.
            if (adapter.getAllImages().size() == 0) {
                ToastUtil.show(this, R.string.not_play_slide);
            } else {
                adapter.enterSelectMode();
            }
        } else if (item.getId() == R.string.display_columns) {
            new DownwardListPopupWindow(this, this).show(targetView);
        } else if (item.getId() == 2) {
            if (AppPreferences.getInstance().getImageColumn() == 2) return;
            AppPreferences.getInstance().setImageColumn(2);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getId() == 3) {
            if (AppPreferences.getInstance().getImageColumn() == 3) return;
            AppPreferences.getInstance().setImageColumn(3);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getId() == 4) {
            if (AppPreferences.getInstance().getImageColumn() == 4) return;
            AppPreferences.getInstance().setImageColumn(4);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getId() == 6) {
            if (AppPreferences.getInstance().getImageColumn() == 6) return;
            AppPreferences.getInstance().setImageColumn(6);
            MainThreadBus.getInstance().post(new ColumnsChangeEvent());
        } else if (item.getId() == R.string.sort_by) {
            new ViewOptionsPopupWindow(this, this).show(targetView);
        } else if (item.getId() == R.string.sort_by_album) {
            // Both sort choices store the private sort type only when it changes, then post a
            // Resolver event, which onPrivacySortChange answers with a reload.
            if (AppPreferences.getInstance().getPrivateSortType() == DefaultValues.TYPE_FIRST)
                return;
            AppPreferences.getInstance().setPrivateSortType(DefaultValues.TYPE_FIRST);
            MainThreadBus.getInstance().post(Resolver.create());
        } else if (item.getId() == R.string.sort_by_privacy_time) {
            if (AppPreferences.getInstance().getPrivateSortType() == DefaultValues.TYPE_SECOND)
                return;
            AppPreferences.getInstance().setPrivateSortType(DefaultValues.TYPE_SECOND);
            MainThreadBus.getInstance().post(Resolver.create());
        } else if (item.getId() == R.string.collage) {
            ImageActions.makeCollage(this, new ArrayList<ImageEntity>());
        } else if (item.getId() == R.string.play_slide_show) {
            // Uses the same empty-album guard and toast as select.
            if (adapter.getAllImages().size() == 0) {
                ToastUtil.show(this, R.string.not_play_slide);
            } else {
                PhotoPreviewActivity.openSlideshow(this, adapter.getAllImages(), null);
            }
        } else if (item.getId() == R.string.security_settings) {
            AndroidUtil.start(this, SetPasswordActivity.class);
        } else if (item.getId() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else if (item.getId() == R.string.set_up_photos) {
            // Uses the first selected image; getBottomMenuItems disables this entry when more than
            // one image is selected.
            ImageActions.setImageAs(this, adapter.getSelector().getImages().get(0));
            adapter.exitSelectMode();
        } else if (item.getId() == R.string.remove_from_folder) {
            List<ImageEntity> selectedImages = adapter.getSelector().getImages();
            // A false result from setAlbum stops here, leaving select mode and the grid as they
            // were.
            boolean success = HiddenImageDao.getInstance().setAlbum(selectedImages,"");
            if (!success) return;
            // The count is read here, before select mode is left; more than one picks the plural
            // string, so 3 selected shows the plural message with 3, and 1 shows the singular one.
            ToastUtil.show(this, getString(adapter.getSelector().getImages().size() > 1?R.string.remove_from_folder_finishs: R.string.remove_from_folder_finish, adapter.getSelector().getImages().size()));
            adapter.exitSelectMode();
            runInBackground();
            // Posts a Launcher event on the bus; this page's own onAlbumChange handles it too.
            MainThreadBus.getInstance().post(Launcher.create());
        }
    }
}
