/*
 * Shows the image named by the launching intent's data URI in a swipeable pager, widened to every
 * image in the same bucket when the URI resolves to a gallery entry. onViewCreated builds the
 * toolbar header and finds the views, then loadImage hands this activity to a background executor.
 * run() resolves the URI, inserts the entry into the image database if it is missing, loads the
 * bucket's images and picks the start index, then passes the list to setEntities on the UI thread.
 * The position field is shared by the page callback, getCurrentEntity and onDataChange, and
 * getCurrentEntity rewrites it from the pager on each call. Toolbar and bottom bar hide 5 seconds
 * after they are shown, and each touch restarts that timer.
 */
package com.prisario.gallery.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.adapter.PreviewAdapter;
import app.ads.AdManager;
import app.ads.GalleryGroupUtils;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.UpwardListPopupWindow;
import app.core.DateFormatter;
import app.core.ImageActions;
import app.core.ViewUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.data.ImageDbManager;
import app.gallery.event.PositionedImage;
import com.squareup.otto.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.SlideUpLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PhotoPreviewIntentActivity extends BaseActivity
        implements Runnable, BaseListPopupWindow.OnItemSelectedListener {
    /**
     * Set from the intent in loadImage and read later by run() on the background thread.
     */
    private Uri uri;

    private TextView addrView;
    private TextView dateView;
    private TextView timeView;
    private PreviewAdapter adapter;
    /**
     * The adapter is built on this same list, so removals made in onDataChange reach the pager
     * once notifyDataSetChanged runs.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    private ViewGroup bottomBar;
    private ViewPager2 viewPager;
    /**
     * Written by run() on the background thread before setEntities reads it on the UI thread to
     * choose the first page.
     */
    private int position = 0;

    /**
     * A date of 0 blanks both the date and time views. The cut button shows only for entries that
     * are neither image type nor hidden, and the edit button shows only for image-type entries.
     */
    private void updateInfo() {
        if (entities.size() == 0 || position <= -1) return;
        ImageEntity entity = getCurrentEntity();
        if (entity.getDate() != 0) {
            dateView.setText(DateFormatter.formatDate(entity.getDate()));
            timeView.setText(DateFormatter.formatTime(entity.getDate()));
        } else {
            dateView.setText("");
            timeView.setText("");

        }
        if (!TextUtils.isEmpty(entity.getAddress())) {
            addrView.setText(entity.getAddress());
        } else {
            addrView.setText("");
        }
        bottomBar.findViewById(R.id.preview_cut).setVisibility((entity.isImageType() || entity.isHidden()) ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(R.id.preview_edit).setVisibility(entity.isImageType() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first entry is checked. run() never sets a bucket id on the single fallback entity
     * it builds for an unresolved URI, while the loaded list all shares one bucket id.
     */
    private boolean hasEntities() {
        return entities != null && entities.size() != 0 && entities.get(0).getBucketId() != 0;
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        ImageEntity entity = getCurrentEntity();
        List<PopupItem> list = new ArrayList<>();
        PopupItem collageItem = PopupItem.ofRes(R.string.collage);
        PopupItem setAsItem = PopupItem.ofRes(R.string.set_up_photos);
        if (!entity.isImageType()) {
            collageItem.setEnabled(false);
            setAsItem.setEnabled(false);
        }
        list.add(collageItem);
        list.add(setAsItem);
        return list;
    }

    /**
     * Matches on file path and returns 0 when nothing matches. For example, if the entity's path
     * is third in the list, the result is 2.
     */
    private int indexOfEntity(ImageEntity entity, List<ImageEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            ImageEntity e = list.get(i);
            if (e.getFilePath().equals(entity.getFilePath()))
                return i;
        }
        return 0;
    }

    /**
     * A missing data URI shows a toast and ends the activity before any background work starts.
     */
    private void loadImage() {
        uri = getIntent().getData();
        if (uri == null) {
            ToastUtil.show(this, R.string.open_failed);
            AndroidUtil.end(this);
            return;
        }
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Must run on the UI thread. The current item is set after the adapter so the pager has pages
     * to select. invalidateOptionsMenu lets onPrepareOptionsMenu build the menu now that entities
     * exist.
     */
    private void setEntities(List<ImageEntity> list) {
        entities.clear();
        entities.addAll(list);
        adapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PhotoPreviewIntentActivity.this.position = position;
                updateInfo();
            }
        });
        toggleControls();
        updateInfo();
        invalidateOptionsMenu();
    }

    /**
     * Clamps the pager index into 0..size-1. For example, index 5 with 3 entities gives position
     * 2. Callers must ensure the list is not empty, since an empty list still ends at get(0).
     */
    private ImageEntity getCurrentEntity() {
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }
        ImageEntity entity = entities.get(position >= 0 && position < entities.size() ? position : 0);
        return entity;
    }

    /**
     * Checks visibility first, because toggleControls would show hidden controls instead of hiding
     * them.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                toggleControls();
            }
        }
    };

    /**
     * Removing the pending callback first keeps at most one hide queued, so the 5000 ms always
     * counts from the latest call.
     */
    private void scheduleHide() {
        toolbarLayout.removeCallbacks(hideRunnable);
        toolbarLayout.postDelayed(hideRunnable, 5000);
    }

    /**
     * Hides when the controls are visible or when hasEntities is false, so the fallback single
     * entity never shows controls. Showing them also starts the hide timer.
     */
    public void toggleControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE || !hasEntities()) {
            toolbarLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            scheduleHide();
        }
    }

    /**
     * Each touch pushes the auto-hide back by 5 seconds. An exception thrown during dispatch is
     * printed, and the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scheduleHide();
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every view must be found before loadImage, because run() ends in setEntities, which uses
     * viewPager, bottomBar and the text views.
     */
    @Override
    protected void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        AdManager.handleViewIntent(getIntent());
        toolbarLayout.setup(this, "", R.drawable.vector_back_white, R.drawable.vector_menu_white);
        View view = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        dateView = view.findViewById(R.id.preview_date);
        timeView = view.findViewById(R.id.preview_time);
        addrView = view.findViewById(R.id.preview_addr);
        toolbarLayout.addCustomView(view, params);
        viewPager = findViewById(R.id.preview_view_pager);
        SlideUpLayout slideUpLayout = findViewById(R.id.preview_slide_up_layout);
        slideUpLayout.setOnSlideUpListener(new SlideUpLayout.OnSlideUpListener() {
            @Override
            public void onSlideUp() {
                // Sliding up opens the detail screen for whichever page is current at that moment.
                DetailIntentActivity.startSingleDetail(PhotoPreviewIntentActivity.this, getCurrentEntity());
            }
        });
        bottomBar = findViewById(R.id.bottombar_layotu);
        // Hide the encrypt button
        findViewById(R.id.preview_encrypt).setVisibility(View.GONE);
        loadImage();
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Index 3 redraws the current page with a "ROTATE" payload. Indexes 8, 10 and 6 drop the entry
     * at position, and the activity ends when none remain. At position 0 the pager index is left
     * alone, so after the notify it shows the next entry.
     */
    @Subscribe
    public void onDataChange(PositionedImage event) {
        int index = event.index;
        if (index == 3) {
            adapter.notifyItemChanged(position, "ROTATE");
        }
        if (index == 8 || index == 10 || index == 6) {
            entities.remove(position);
            if (entities.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onDestroy() {
        toolbarLayout.removeCallbacks(hideRunnable);
        super.onDestroy();
    }

    /**
     * Rotate turns the current entry by 90 degrees, and details opens the single-entry detail
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ImageEntity entity = getCurrentEntity();
        int itemId = item.getItemId();
        if (itemId == R.id.menu_rotate) {
            ImageActions.rotateImage(entity, 90);
        } else if (itemId == R.id.menu_details) {
            DetailIntentActivity.startSingleDetail(this, entity);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before loading, the default menu is left as it is. After loading, the menu is cleared and
     * refilled only when hasEntities holds, so the fallback entity gets an empty menu. Rotate is
     * hidden for non-image entries, and favorite is always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!entities.isEmpty()) {
            menu.clear();
            ImageEntity entity = getCurrentEntity();
            if (entity != null && hasEntities()) {
                getMenuInflater().inflate(R.menu.menu_preview_top, menu);
                MenuItem menuItemRotate = menu.findItem(R.id.menu_rotate);
                if (menuItemRotate != null) {
                    if (!entity.isImageType()) {
                        menuItemRotate.setVisible(false);
                    }
                }
                MenuItem favoriteMenu = menu.findItem(R.id.menu_favorite);
                if (favoriteMenu != null) {
                    favoriteMenu.setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rapid repeat taps are dropped. When hasEntities is false, every action is refused with a
     * toast.
     */
    public void onStartClick(View v) {
        if (ViewUtils.isFastDoubleClick()) return;
        if (!hasEntities()) {
            ToastUtil.show(this, R.string.can_not_operation);
            return;
        }
        int id = v.getId();
        if (id == R.id.preview_share) {
            ImageActions.shareImage(this, getCurrentEntity());
        } else if (id == R.id.preview_cut) {
            ImageActions.cutVideo(this, getCurrentEntity());
        } else if (id == R.id.preview_edit) {
            ImageActions.editImage(this, getCurrentEntity());
        } else if (id == R.id.preview_delete) {
            // Delete receives a one-element list holding only the current entry.
            List<ImageEntity> deleteEntities = new ArrayList<>(1);
            deleteEntities.add(getCurrentEntity());
            ImageActions.confirmDelete(this, deleteEntities, null);
        } else if (id == R.id.preview_more) {
            new UpwardListPopupWindow(this, this).show(v);
        }
    }

    /**
     * Runs on the background executor. An unresolved URI gives one entity whose path is the URI
     * string and whose type is 1, and position stays 0. A resolved entry loads its whole bucket,
     * with 0 passed as the second argument to getGroupImages.
     */
    @Override
    public void run() {
        final List<ImageEntity> list = new ArrayList<>();
        ImageEntity entity = GalleryGroupUtils.queryImageByUri(this, uri);
        if (entity == null) {
            entity = new ImageEntity();
            entity.setFilePath(uri.toString());
            entity.setType(1);
            list.add(entity);
        } else {
            // query gallery images
            if (ImageDbManager.getInstance().getImageByPath(entity.getFilePath()) == null) {
                ImageDbManager.getInstance().insertImage(entity);
            }
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(entity.getBucketId());
            list.addAll(ImageDbManager.getInstance().getGroupImages(groupEntity, 0));
            this.position = indexOfEntity(entity, list);
        }

        // Handed back to the UI thread because setEntities touches the views and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEntities(list);
            }
        });
    }

    /**
     * The local list shadows the entities field and holds only the current entry.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        ImageEntity selected = getCurrentEntity();
        int id = item.getId();
        if (id == R.string.collage) {
            ArrayList<ImageEntity> entities = new ArrayList<>();
            entities.add(selected);
            ImageActions.makeCollage(this, entities);
        } else if (id == R.string.set_up_photos) {
            ImageActions.setImageAs(this, selected);
        }
    }
}
