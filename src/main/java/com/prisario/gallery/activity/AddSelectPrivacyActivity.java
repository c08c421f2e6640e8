/*
 * Shows the hidden images from HiddenImageDao as a grouped grid already in selection mode, and
 * moves the chosen ones into the album named by the "key_album" extra. onViewCreated finds the
 * views and calls initList, which builds the grid and runs this activity as a Runnable on the
 * background executor; run() loads and groups the images and hands them back to showImages on the
 * main thread. The selector calls back into this activity when the selection changes, which
 * updates the title, the allSelected flag and the menu. Pressing the complete item calls setAlbum
 * and, if it succeeds, opens that album and finishes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.SelectableGroupAdapter;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.hide.db.HiddenImageDao;
import com.squareup.otto.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.util.List;

import photo.view.hd.gallery.R;

/**
 * The activity is its own background task: run() is the loading job that initList hands to the
 * executor.
 */
public class AddSelectPrivacyActivity extends BaseActivity implements ImageSelection.SelectionListener, Runnable {
    private String albumName;
    private View emptyView;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SelectableGroupAdapter adapter;
    private SlidingSelectLayout slidingSelectLayout;

    /**
     * True when the selected count equals adapter.countItems(); it decides both the next
     * select-all toggle and the checkbox icon.
     */
    private boolean allSelected;

    private void initList() {
        // Read once here and passed unchanged to setAlbum and AlbumPrivacyActivity.launch; it is
        // null if the activity was started without the extra.
        albumName = this.getIntent().getStringExtra("key_album");
        layoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));
        // The adapter is created and wired only once, and this activity is registered as the
        // selector's listener so onChanged, onCountChanged and onModeChanged get called.
        if (adapter == null) {
            adapter = new SelectableGroupAdapter(this, null);
            adapter.setSlidingLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            adapter.getSelector().setListener(this);
        }
        // With 3 columns a header position spans 3 cells and every image spans 1, so each group
        // starts on a new row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers take the whole row
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addItemDecoration(new GroupItemDecoration(this, adapter));
        // Until run() posts its result, the adapter has no groups and the menu items stay hidden.
        BackgroundExecutor.getExecutor().execute(this);
    }

    private void showImages(List<ImageGroupEntity> groups) {
        recyclerView.setEmptyView(emptyView);
        adapter.setGroups(groups);
        // Selection mode starts as soon as data arrives; invalidateOptionsMenu re-runs
        // onPrepareOptionsMenu so the items appear once images exist.
        adapter.enterSelectMode();
        invalidateOptionsMenu();
    }

    public static void start(BaseActivity activity, String albumName) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        activity.startActivity(intent);
    }

    public void clearSelection() {
        adapter.exitSelectMode();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    public void onChanged() {
        adapter.refreshAll();
    }

    @Override
    public void onCountChanged(int count) {
        toolbarLayout.setTitle(getString(R.string.share_selected_count, count));
        // For example, with 5 images and 5 selected the flag becomes true and the icon switches to
        // the checked checkbox.
        allSelected = count == adapter.countItems();
        invalidateOptionsMenu();
    }

    @Override
    public void onModeChanged(boolean enterMode) {
        // Resets the title count to 0 whether the mode is entered or left.
        toolbarLayout.setTitle(getString(R.string.share_selected_count, 0));
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        recyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        initList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    @Subscribe
    public void onCancelLock(Token token) {
        finish();
    }

    @Override
    protected void onDestroy() {
        clearSelection();
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(Stub event) {
        checkLock();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_select_all) {
            // The assignment flips the flag first, and the new value is what gets applied to every
            // item.
            adapter.setAllSelected(allSelected = !allSelected);
        } else if (item.getItemId() == R.id.menu_add_complete) {
            // An empty selection only shows a hint, and setAlbum is never called.
            if (adapter.getSelector().getImages().isEmpty()) {
                ToastUtil.show(this, getString(R.string.selected_picture));
                return true;
            }

            boolean result = HiddenImageDao.getInstance().setAlbum(adapter.getSelector().getImages(), albumName);
            if (result) {
                // More than one image picks the plural string: 1 gives move_to_folder_finish and 3
                // gives move_to_folder_finishs, each formatted with the count.
                ToastUtil.show(this, getString((adapter.getSelector().getImages().size() > 1) ? R.string.move_to_folder_finishs : R.string.move_to_folder_finish, adapter.getSelector().getImages().size()));

                // 跳转到私密文件夹
                AlbumPrivacyActivity.launch(this, albumName);
                MainThreadBus.getInstance().post(Launcher.create());
                finish();
            } else {
                ToastUtil.show(this, R.string.save_error);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every call, and clearing first keeps repeated inflates from
        // duplicating items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_add_select, menu);
        // The adapter is null before onViewCreated, and with no images both items are hidden.
        if (adapter != null && !adapter.getAllImages().isEmpty()) {
            MenuItem selectAll = menu.findItem(R.id.menu_select_all);
            if (selectAll != null) {
                selectAll.setVisible(true);
                menu.findItem(R.id.menu_select_all).setIcon(allSelected ? R.drawable.vector_checkbox_select : R.drawable.vector_checkbox_unselect);
            }
            MenuItem lock = menu.findItem(R.id.menu_add_complete);
            lock.setVisible(true);
        } else {
            MenuItem selectAll = menu.findItem(R.id.menu_select_all);
            selectAll.setVisible(false);
            MenuItem lock = menu.findItem(R.id.menu_add_complete);
            lock.setVisible(false);
        }
        return true;
    }

    @Override
    public void run() {
        // Loads the grouped images off the main thread, then shows them on it
        List<ImageGroupEntity> groups = GalleryGroupUtils.groupImages(HiddenImageDao.getInstance().queryVisible(true));
        // Adapter and view updates must happen on the main thread, so the grouped list is handed
        // over there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showImages(groups);
            }
        });
    }
}
