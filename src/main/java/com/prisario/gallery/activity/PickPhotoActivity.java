/*
 * Runs a two-tab photo picker: the first tab is a date-grouped grid of photos, and the second is
 * an album grid that can open one album's photos in place. initViews builds both tabs, starts a
 * media scan or asks for storage access, and submits the activity itself to BackgroundExecutor.
 * run then loads both lists off the UI thread and posts them back through applyPickData.
 * selectGroup and loadAlbumTask swap the album tab to a single album's photos, and onBackPressed
 * swaps it back. Bus events repeat the full load, and a successful result for request code 5 is
 * passed back to the caller.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.AlbumGroupAdapter;
import app.gallery.adapter.AlbumPagerAdapter;
import app.gallery.adapter.GroupAdapter;
import app.core.AppPreferences;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.dialog.DialogStyles;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.event.Flags;
import app.gallery.event.PositionedImage;
import app.ads.GalleryGroupUtils;

import com.squareup.otto.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.MyViewPager;
import com.prisario.gallery.view.PagerSlidingTabStrip;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.permission.AppSettingsDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Implements Runnable so the activity itself can be handed to BackgroundExecutor whenever both
 * lists must be reloaded.
 */
public class PickPhotoActivity extends BaseActivity implements Runnable {
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private GalleryRecyclerView photoRecycler;
    private GalleryRecyclerView albumRecycler;

    private GroupAdapter photoAdapter;
    private GroupAdapter albumAdapter;
    private AlbumGroupAdapter groupAdapter;
    private GridLayoutManager photoLayoutManager;
    private GridLayoutManager groupLayoutManager;
    private GridLayoutManager albumLayoutManager;
    /**
     * Written on the UI thread by selectGroup and read on a background thread by loadAlbumTask.
     */
    private GroupEntity selectedGroup;
    /**
     * True while the album tab shows one album's photos instead of the album grid; onBackPressed
     * checks it to decide whether back leaves the screen.
     */
    private boolean inAlbumDetail;
    /**
     * Bound to albumAdapter and attached only while the album tab shows one album's photos.
     */
    private GroupItemDecoration photoDecoration;
    private GridSpacingDecoration albumDecoration;

    private void initViews() {
        photoRecycler = new GalleryRecyclerView(this);
        albumRecycler = new GalleryRecyclerView(this);

        List<GalleryRecyclerView> tabViews = new ArrayList<>(2);
        tabViews.add(photoRecycler);
        tabViews.add(albumRecycler);
        List<String> tabTitles = new ArrayList<>(2);
        tabTitles.add(getString(R.string.picture));
        tabTitles.add(getString(R.string.albums));
        // Tab order matters: index 0 is the photo grid and index 1 the album grid, which
        // onBackPressed tests for.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(tabViews, tabTitles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        // Ask for storage access first; scan right away when it is already granted
        if (!PermissionManager.hasPermissions(this, storagePermissions)) {
            // Request code 2000 is reused by the settings dialog and handled again in
            // onActivityResult.
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, 2000, storagePermissions);
            builder.setRationaleParams(DialogStyles.applyStyle(this));
            PermissionManager.requestPermissions(builder.build());
        } else {
            MediaScanner.getInstance().scheduleScan();
        }

        photoAdapter = new GroupAdapter(this);
        // Column count comes from the shared preference; with 4 columns a header returns span 4
        // and each image span 1.
        photoLayoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        photoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row
                return photoAdapter.isHeader(position) ? photoLayoutManager.getSpanCount() : 1;
            }
        });
        photoRecycler.setLayoutManager(photoLayoutManager);
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.addItemDecoration(new GroupItemDecoration(this, photoAdapter));

        groupAdapter = new AlbumGroupAdapter(this, GalleryGroupUtils.MODE_NAME);
        // The album grid has a fixed 3 columns with 8dp spacing, independent of the image column
        // preference.
        groupLayoutManager = new GridLayoutManager(this, 3);
        albumRecycler.setLayoutManager(groupLayoutManager);
        albumDecoration = new GridSpacingDecoration(DensityUtil.dp2px(this, 8.0F));
        albumRecycler.addItemDecoration(albumDecoration);
        albumRecycler.setAdapter(groupAdapter);

        albumAdapter = new GroupAdapter(this);
        // Created now but attached only in showAlbumDetail.
        photoDecoration = new GroupItemDecoration(this, albumAdapter);
        albumLayoutManager = new GridLayoutManager(this, AppPreferences.getInstance().getImageColumn());
        albumLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return albumAdapter.isHeader(position) ? albumLayoutManager.getSpanCount() : 1;
            }
        });
        // Scheduled last because applyPickData writes into photoAdapter and groupAdapter, which
        // must exist by then.
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Both decorations are removed before photoDecoration is added, so opening albums repeatedly
     * leaves exactly one decoration on the recycler.
     */
    private void showAlbumDetail(List<ImageGroupEntity> mediaItem) {
        inAlbumDetail = true;
        albumAdapter.setGroups(mediaItem);
        albumRecycler.removeItemDecoration(albumDecoration);
        albumRecycler.removeItemDecoration(photoDecoration);
        albumRecycler.addItemDecoration(photoDecoration);
        albumRecycler.setLayoutManager(albumLayoutManager);
        albumRecycler.setAdapter(albumAdapter);
    }

    /**
     * Called on the UI thread with lists built in run.
     */
    private void applyPickData(PickData data) {
        photoAdapter.setGroups(data.images);
        groupAdapter.setGroups(data.groups);
    }

    /**
     * Carries both query results from the background thread to the UI thread in a single post.
     */
    static class PickData {
        List<ImageGroupEntity> images;
        List<GroupEntity> groups;
    }

    /**
     * Reads selectedGroup when it runs, not when it is scheduled, then shows the result on the UI
     * thread.
     */
    private final Runnable loadAlbumTask = new Runnable() {
        @Override
        public void run() {
            final List<ImageGroupEntity> images = ImageDbManager.getInstance().getImageGroupsInGroup(selectedGroup, GalleryGroupUtils.MODE_NAME);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlbumDetail(images);
                }
            });
        }
    };

    public void selectGroup(GroupEntity group) {
        selectedGroup = group;
        BackgroundExecutor.getExecutor().execute(loadAlbumTask);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.select_photo));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab_title);
        viewPager = (MyViewPager) findViewById(R.id.main_viewpager);
        initViews();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onPermissionsDenied(int permsRequestCode, List<String> deniedList) {
        AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
        builder.setDialogParams(DialogStyles.applyStyle(this));
        builder.setRequestCode(2000);
        builder.build().show();
    }

    @Override
    public void onPermissionsGranted(int permsRequestCode, List<String> deniedList) {
        // Rechecks every storage permission, because the grant callback can arrive while some are
        // still missing; that case is treated as a denial.
        if (PermissionManager.hasPermissions(this, storagePermissions)) {
            MediaScanner.getInstance().scheduleScan();
        } else {
            onPermissionsDenied(permsRequestCode, deniedList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 5 is forwarded unchanged as this activity's result, and
        // the picker closes.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
        } else if (requestCode == 2000) {
            // Returning from the settings screen without access closes the picker.
            if (PermissionManager.hasPermissions(this, storagePermissions)) {
                MediaScanner.getInstance().scheduleScan();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leave an opened album and go back to the album list
        if (inAlbumDetail && viewPager.getCurrentItem() == 1) {
            inAlbumDetail = false;
            albumRecycler.removeItemDecoration(photoDecoration);
            albumRecycler.removeItemDecoration(albumDecoration);
            albumRecycler.addItemDecoration(albumDecoration);
            albumRecycler.setLayoutManager(groupLayoutManager);
            albumRecycler.setAdapter(groupAdapter);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onDataChange(PositionedImage dataImagePositionInFolder) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Subscribe
    public void onDataChange(Flags dataPrivateFlag) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public void run() {
        final PickData result = new PickData();
        result.images = ImageDbManager.getInstance().getImageGroupsByDate(GalleryGroupUtils.MODE_NAME);
        result.groups = GalleryGroupUtils.loadGroups(this, GalleryGroupUtils.MODE_NAME);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyPickData(result);
            }
        });
    }
}
