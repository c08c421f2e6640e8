/*
 * Shows the images of one album group, picked from the "group_entity" and "data_type" extras, in a
 * page that can be swapped between a grid (AlbumImagePage) and a timeline (GroupImagePage).
 * interceptCreate reads the extras, and onViewCreated finds the containers and calls setupTitle,
 * which sets the title, attaches the page and loads the bottom-bar animations. The page gets its
 * top and bottom selection views placed through setSelectionMode. Popup and toolbar menus are
 * built from PopupItem lists, and onItemSelected either handles an item here (view mode, column
 * count, add photos, collage, settings) or passes it to the current page.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import app.ads.GalleryGroupUtils;
import app.core.AppPreferences;
import app.core.ImageActions;
import app.gallery.album.AlbumImagePage;
import app.gallery.album.BaseImagePage;
import app.gallery.album.GroupImagePage;
import app.gallery.data.MediaScanner;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.MainThreadBus;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.DownwardListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.gallery.menu.SortOptionsPopupWindow;
import app.gallery.menu.ViewOptionsPopupWindow;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.AndroidUtil;
import com.lb.library.AnimationListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Implements the popup listener so one onItemSelected handles the items of every popup window it
 * opens.
 */
public class AlbumImageActivity extends BaseActivity implements BaseListPopupWindow.OnItemSelectedListener {
    private GroupEntity groupEntity;
    private int dataType;
    private ViewGroup mainContainer;
    private BaseImagePage imagePage;
    private ViewFlipper titleSwitcher;
    /**
     * mainOperation sits inside titleSwitcher and holds the page's selection toolbar, while
     * bottomOperation holds its selection bar.
     */
    private ViewGroup mainOperation, bottomOperation;
    private Animation popupAnimIn, popupAnimOut;

    private void setupTitle() {
        toolbarLayout.setup(this, "");
        String title = groupEntity.getBucketName();
        // Ids 1 to 5, 7 and 8 each get a fixed string title; any other id, including 6, keeps the
        // bucket name.
        if (groupEntity.getId() == 1) {
            title = getString(R.string.all_photos);
        } else if (groupEntity.getId() == 2) {
            title = getString(R.string.video);
        } else if (groupEntity.getId() == 3) {
            title = getString(R.string.camera);
        } else if (groupEntity.getId() == 4) {
            title = getString(R.string.screenshot);
        } else if (groupEntity.getId() == 5) {
            title = getString(R.string.my_favorite);
        } else if (groupEntity.getId() == 7) {
            title = getString(R.string.collages);
        } else if (groupEntity.getId() == 8) {
            title = getString(R.string.download);
        }
        toolbarLayout.setTitle(title);
        // The animations are loaded after the page is attached, and setSelectionMode needs them to
        // exist before it can run its bar animations.
        refreshContent();
        initShowAnimation();
        initHideAnimation();
    }

    private void initShowAnimation() {
        popupAnimIn = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in);
        popupAnimIn.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The bottom padding is added only after the bar has slid in, so the content ends
                // above the bar.
                mainContainer.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_operation_height));
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void initHideAnimation() {
        popupAnimOut = AnimationUtils.loadAnimation(this, R.anim.popup_anim_out);
        popupAnimOut.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Padding is removed as the bar starts sliding out, and the bar is set to GONE
                // only when the animation ends.
                mainContainer.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomOperation.setVisibility(View.GONE);
            }
        });
    }

    public static void start(Context context, GroupEntity groupEntity) {
        // Uses GalleryGroupUtils.defaultMode as the data type, the same default interceptCreate
        // falls back to.
        startWithType(context, groupEntity, GalleryGroupUtils.defaultMode);
    }

    public static void startWithType(Context context, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        context.startActivity(intent);
    }

    public void setSelectionMode(boolean inSelectMode) {
        if (inSelectMode) {
            View topView = imagePage.getTopView();
            // The old children are removed first so each call shows only the current page's
            // toolbar.
            mainOperation.removeAllViews();
            mainOperation.addView(topView);
            // Child 1 of the switcher holds the selection toolbar and child 0 the normal title.
            titleSwitcher.setDisplayedChild(1);

            // 底栏
            View bottomView = imagePage.getBottomView();
            bottomOperation.removeAllViews();
            bottomOperation.addView(bottomView);
            // clearAnimation stops any running show or hide animation before the new one starts,
            // so the listeners of both do not interleave.
            bottomOperation.clearAnimation();
            bottomOperation.setVisibility(View.VISIBLE);
            bottomOperation.startAnimation(popupAnimIn);
        } else {
            titleSwitcher.setDisplayedChild(0);
            bottomOperation.clearAnimation();
            bottomOperation.startAnimation(popupAnimOut);
        }
    }

    public void refreshContent() {
        // The previous page is detached before a new one is attached, so only one page occupies
        // mainContainer.
        if (imagePage != null) {
            imagePage.detach();
        }

        // The timeline preference picks the page type; view-mode changes in onItemSelected call
        // this method again to rebuild.
        imagePage = AppPreferences.getInstance().getAlbumImageTimeline() ? new GroupImagePage(this, dataType, groupEntity) : new AlbumImagePage(this, dataType, groupEntity);
        imagePage.attach(mainContainer);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleSwitcher = findViewById(R.id.title_switcher);
        mainOperation = titleSwitcher.findViewById(R.id.main_operation);
        bottomOperation = findViewById(R.id.bottom_operation);
        mainContainer = findViewById(R.id.main_container);
        setupTitle();
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        // Selection menu items come from the current page, so they follow a grid or timeline
        // switch.
        return imagePage.getSelectMenus();
    }

    @Override
    public List<PopupItem> getOptionMenuItems() {
        return PopupItemFactory.getWideGridColumnItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        List<PopupItem> popupItemList = new ArrayList<>();
        // "Add photos" is offered only for groups that GalleryGroupUtils does not treat as system
        // groups.
        if (!GalleryGroupUtils.isSystemGroup(groupEntity)) {
            popupItemList.add(PopupItem.ofRes(R.string.add_photos));
        }
        popupItemList.add(PopupItem.ofRes(R.string.select));
        popupItemList.add(PopupItem.ofArrow(R.string.view_as));
        popupItemList.add(PopupItem.ofArrow(R.string.display_columns));
        popupItemList.add(PopupItem.ofRes(R.string.collage));
        popupItemList.add(PopupItem.ofRes(R.string.play_slide_show));
        popupItemList.add(PopupItem.ofRes(R.string.setting));
        return popupItemList;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Since && binds tighter than ||, request 1 starts a scan with any result, while requests
        // 2 and 3 need RESULT_OK; for example, request 2 with RESULT_CANCELED does nothing.
        if (requestCode == 3 && resultCode == RESULT_OK || requestCode == 2 && resultCode == RESULT_OK || requestCode == 1) {
            MediaScanner.getInstance().scheduleScan();
        } else if (requestCode == 6) {
            // Request 6 reloads the page's data instead of rescanning media.
            imagePage.refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // The page gets the back press first, and the activity ends only when the page returns
        // false.
        if (imagePage != null && imagePage.onBackPressed()) {
            return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (imagePage != null) {
            imagePage.detach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_camere) {
            requestCameraPermission();
        } else if (item.getItemId() == R.id.menu_more) {
            // The sort popup is anchored to the toolbar's "more" view and is not shown if that
            // view is not found.
            View anchorView = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (anchorView != null) {
                BaseListPopupWindow listPopupWindow = new SortOptionsPopupWindow(this, this);
                listPopupWindow.show(anchorView);
            }
        }
        return true;
    }

    @Override
    public List<PopupItem> getToolbarMenuItems() {
        List<PopupItem> popupItemList = new ArrayList<>();
        boolean isTimeline = AppPreferences.getInstance().getAlbumImageTimeline();
        // The current view mode is marked as selected: grid when the timeline preference is off,
        // timeline when it is on.
        popupItemList.add(!isTimeline ? PopupItem.ofSelectedRes(R.string.view_as_grid) : PopupItem.ofRes(R.string.view_as_grid));
        popupItemList.add(isTimeline ? PopupItem.ofSelectedRes(R.string.timeline) : PopupItem.ofRes(R.string.timeline));
        return popupItemList;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // getParcelableExtra yields null if the extra is missing, and setupTitle and
        // refreshContent both read groupEntity.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", GalleryGroupUtils.defaultMode);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(PopupItem item, View anchorView) {
        if (item.getId() == R.string.add_photos) {
            AddSelectPictureActivity.start(this, groupEntity, dataType);
        } else if (item.getId() == R.string.view_as) {
            new ViewOptionsPopupWindow(this, this).show(anchorView);
        } else if (item.getId() == R.string.view_as_grid) {
            // Choosing the mode already in use returns early, so the page is not rebuilt for
            // nothing.
            if (!AppPreferences.getInstance().getAlbumImageTimeline()) return;
            AppPreferences.getInstance().setAlbumImageTimeline(false);
            refreshContent();
        } else if (item.getId() == R.string.timeline) {
            if (AppPreferences.getInstance().getAlbumImageTimeline()) return;
            AppPreferences.getInstance().setAlbumImageTimeline(true);
            refreshContent();
        } else if (item.getId() == R.string.display_columns) {
            new DownwardListPopupWindow(this, this).show(anchorView);
        } else if (item.getId() == 2) {
            // Item ids 2, 3, 4 and 6 are column counts; a new count is saved and
            // ColumnsChangeEvent is posted so bus subscribers re-layout, while an unchanged count
            // posts nothing.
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
        } else if (item.getId() == R.string.collage) {
            // The collage is started with an empty image list.
            ImageActions.makeCollage(this, new ArrayList<>());
        } else if (item.getId() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else {
            // Every item not handled above, such as select or slide show, is passed to the current
            // page.
            imagePage.onItemSelected(item, anchorView);
        }
    }

}
