/*
 * Two SelectableGroupAdapters, one for all pictures and one for a tapped album, take turns in a
 * single GalleryRecyclerView with the album grid. Each swap replaces the decoration and layout
 * manager and rebuilds the menu. run loads the first tab's data on BackgroundExecutor, and
 * onGroupSelected loads an album's pictures the same way. Both post their results back to the UI
 * thread, where they are dropped if the activity is destroyed. Both selectors report to this
 * activity, so the title and the menu are recomputed from the union of their picks.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.tabs.TabLayout;

import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.core.ImageActions;
import app.gallery.adapter.AlbumGroupAdapter;
import app.gallery.adapter.SelectableGroupAdapter;
import app.gallery.data.ImageDbManager;
import app.photo.gallery.core.executor.BackgroundExecutor;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import photo.view.hd.gallery.R;

/**
 * Picks pictures of the phone for the album in the "group_entity" extra (a new album or an
 * existing one). The first tab lists every picture outside that album by date, the second lists
 * the albums; a tapped album shows its pictures. The selections of both lists are added together
 * and handed to ImageActions.addToAlbumAndFinish, which copies or moves them into the album.
 */
public class AddSelectPictureActivity extends BaseActivity implements ImageSelection.SelectionListener, TabLayout.OnTabSelectedListener, Runnable {
    /**
     * The album being filled; it must be non-null, since run and onGroupSelected read its bucket
     * id.
     */
    private GroupEntity group;
    private int dataType;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private TabLayout tabLayout;
    private SlidingSelectLayout slidingSelectLayout;
    private SelectableGroupAdapter pictureAdapter;
    private SelectableGroupAdapter albumPictureAdapter;
    private AlbumGroupAdapter albumAdapter;
    private GroupItemDecoration pictureDecoration;
    private GroupItemDecoration albumPictureDecoration;
    private GridSpacingDecoration albumDecoration;
    /**
     * The album opened on the second tab, or null while the album grid is shown; it also marks
     * which background load is still wanted.
     */
    private GroupEntity selectedAlbum;
    /**
     * Mirrors whether every picture of the shown list is selected; onPrepareOptionsMenu recomputes
     * it.
     */
    private boolean allSelected;

    public static void start(Context context, GroupEntity group, int type) {
        Intent intent = new Intent(context, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("data_type", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Read before super.interceptCreate so the fields are set before the rest of creation
        // runs.
        group = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", GalleryGroupUtils.defaultMode);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_select_picture;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title shows the number of picks across both lists, starting at zero.
        toolbarLayout.setTitle(getString(R.string.share_selected_count, 0));
        slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        // This 2-pixel spacing is never removed, because the swap methods only remove the three
        // decorations kept in fields.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2));

        pictureAdapter = new SelectableGroupAdapter(this, null);
        pictureAdapter.getSelector().setListener(this);
        pictureDecoration = new GroupItemDecoration(this, pictureAdapter);
        albumPictureAdapter = new SelectableGroupAdapter(this, null);
        albumPictureAdapter.getSelector().setListener(this);
        albumPictureDecoration = new GroupItemDecoration(this, albumPictureAdapter);
        albumAdapter = new AlbumGroupAdapter(this, dataType);
        albumDecoration = new GridSpacingDecoration(DensityUtil.dp2px(this, 8.0F));

        tabLayout = findViewById(R.id.main_tab_title);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.picture));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.albums));
        tabLayout.addOnTabSelectedListener(this);
        // The picture tab is shown first and stays empty until run hands over the data.
        showPictures(pictureAdapter, pictureDecoration);
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Puts one of the two picture lists into the shared RecyclerView, with date headers taking a
     * whole row. The sliding selection follows the list that is shown.
     */
    private void showPictures(final SelectableGroupAdapter adapter, GroupItemDecoration decoration) {
        // All three swappable decorations are removed so only the one passed in is attached,
        // whichever list was shown before.
        recyclerView.removeItemDecoration(albumDecoration);
        recyclerView.removeItemDecoration(pictureDecoration);
        recyclerView.removeItemDecoration(albumPictureDecoration);
        recyclerView.addItemDecoration(decoration);
        // The column count comes from the user's preference, unlike the fixed 3 columns of the
        // album grid.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A date header spans every column; with 4 columns a header gets span 4 and each
                // picture gets 1.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The sliding selection is rebound on each swap so drags select in the list that is now
        // shown.
        adapter.setSlidingLayout(slidingSelectLayout);
        recyclerView.setAdapter(adapter);
        // The select-all item depends on the shown list, so the menu is rebuilt.
        invalidateOptionsMenu();
    }

    private void showAlbums() {
        // Clearing the album makes back and tab switches land on the grid, and makes a pending
        // album load drop its result.
        selectedAlbum = null;
        recyclerView.removeItemDecoration(pictureDecoration);
        recyclerView.removeItemDecoration(albumPictureDecoration);
        // Removing albumDecoration before adding it keeps it from being attached twice when the
        // grid is already shown.
        recyclerView.removeItemDecoration(albumDecoration);
        recyclerView.addItemDecoration(albumDecoration);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(albumAdapter);
        invalidateOptionsMenu();
    }

    /**
     * Called by AlbumGroupAdapter when an album of the second tab is tapped.
     */
    public void onGroupSelected(final GroupEntity album) {
        // Set before the load starts so that a later tap or a back press can mark this load as
        // stale.
        selectedAlbum = album;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The target album's own pictures are left out of the tapped album's list.
                final List<ImageGroupEntity> groups = ImageDbManager.getInstance().getImageGroupsExcluding(album, group.getBucketId(), dataType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the screen is gone or another album (or the
                        // grid) has replaced this one.
                        if (destroyed || selectedAlbum != album) {
                            return;
                        }
                        albumPictureAdapter.setGroups(groups);
                        albumPictureAdapter.enterSelectMode();
                        // Only swapped in while the album tab is still on screen; otherwise
                        // onTabSelected shows it later, since selectedAlbum stays set.
                        if (tabLayout.getSelectedTabPosition() == 1) {
                            showPictures(albumPictureAdapter, albumPictureDecoration);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the pictures outside the target album and the albums list off the main thread.
     */
    @Override
    public void run() {
        final List<ImageGroupEntity> pictures = ImageDbManager.getInstance().getImageGroupsExcludingBucket(group.getBucketId(), dataType);
        final List<GroupEntity> albums = GalleryGroupUtils.loadGroups(this, dataType);
        // Walking backwards keeps the indexes still to be visited valid after a removal.
        for (int i = albums.size() - 1; i >= 0; i--) {
            // Drops the target album from the grid, but system groups stay even when they share
            // its bucket id.
            if (!GalleryGroupUtils.isSystemGroup(albums.get(i)) && albums.get(i).getBucketId() == group.getBucketId()) {
                albums.remove(i);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                pictureAdapter.setGroups(pictures);
                pictureAdapter.enterSelectMode();
                albumAdapter.setGroups(albums);
                // The empty view is attached only after the data arrives, so it does not flash
                // while loading.
                recyclerView.setEmptyView(emptyView);
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * The pictures chosen in both lists, each one once, in the order they were picked.
     */
    private List<ImageEntity> getSelectedImages() {
        // The main list's picks come first and then the album list's; a picture picked in both
        // collapses into one entry by ImageEntity equality.
        Set<ImageEntity> images = new LinkedHashSet<>(pictureAdapter.getSelector().getImages());
        images.addAll(albumPictureAdapter.getSelector().getImages());
        return new ArrayList<>(images);
    }

    /**
     * The selectable list on screen, or null while the album list is shown.
     */
    private SelectableGroupAdapter getShownAdapter() {
        if (tabLayout.getSelectedTabPosition() == 0) {
            return pictureAdapter;
        }
        // The album grid has nothing to select, so null is returned there.
        return selectedAlbum != null ? albumPictureAdapter : null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            showPictures(pictureAdapter, pictureDecoration);
        } else if (selectedAlbum != null) {
            showPictures(albumPictureAdapter, albumPictureDecoration);
        } else {
            showAlbums();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onChanged() {
        // The listener does not say which list changed, so both are refreshed.
        pictureAdapter.refreshAll();
        albumPictureAdapter.refreshAll();
    }

    @Override
    public void onCountChanged(int count) {
        // The count argument is ignored; the title uses the size of the union of both lists
        // instead.
        toolbarLayout.setTitle(getString(R.string.share_selected_count, getSelectedImages().size()));
        invalidateOptionsMenu();
    }

    @Override
    public void onModeChanged(boolean selectionMode) {
        toolbarLayout.setTitle(getString(R.string.share_selected_count, getSelectedImages().size()));
    }

    @Override
    public void onBackPressed() {
        // Back from an album's pictures returns to the album list. Its picks stay counted until
        // another album is opened, whose list keeps only its own pictures selected.
        if (tabLayout.getSelectedTabPosition() == 1 && selectedAlbum != null) {
            showAlbums();
        } else {
            AndroidUtil.end(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SelectableGroupAdapter adapter = getShownAdapter();
        // Select all is ignored while the album grid is shown.
        if (item.getItemId() == R.id.menu_select_all && adapter != null) {
            // Flips the flag and applies it to the shown list only; the other list's picks stay as
            // they are.
            adapter.setAllSelected(allSelected = !allSelected);
        } else if (item.getItemId() == R.id.menu_add_complete) {
            List<ImageEntity> images = getSelectedImages();
            if (images.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
                return true;
            }
            // The whole union is handed over, including picks from a list that is not on screen.
            ImageActions.addToAlbumAndFinish(this, images, group);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared before inflating because invalidateOptionsMenu calls this on every swap and
        // count change, and the items would otherwise pile up.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_add_select, menu);
        SelectableGroupAdapter adapter = getShownAdapter();
        // Select all only acts on a picture list that has pictures in it.
        boolean hasPictures = adapter != null && adapter.countItems() > 0;
        // The flag is true only when the number selected equals the number of pictures; for
        // example 12 of 12 gives true and 11 of 12 gives false.
        allSelected = hasPictures && adapter.getSelector().getImages().size() == adapter.countItems();
        MenuItem selectAll = menu.findItem(R.id.menu_select_all);
        selectAll.setVisible(hasPictures);
        selectAll.setIcon(allSelected ? R.drawable.vector_checkbox_select : R.drawable.vector_checkbox_unselect);
        return true;
    }
}
