/*
 * Home screen with four tabs in a view pager: all albums, pictures, videos and privacy. The
 * picture and video tabs are ContainerPages whose inner page is either a timeline panel or an
 * album grid, chosen by AppPreferences and swapped in place by onItemSelected. The privacy tab
 * holds either an album page or a lock page, chosen by DefaultValues.FLAG_TWO and then switched by
 * the bus events Payload, Token and Stub. currentFragment follows the selected tab and supplies
 * the menus, back handling and selection-mode views. Background tasks count images for the collage
 * check and query trashed images for ImageActions.deleteExpiredTrash. Receivers and media
 * observers are registered in onViewCreated and released in onDestroy.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.PageViewPagerAdapter;
import app.ads.AdManager;
import app.ads.GalleryGroupUtils;
import app.core.AppPreferences;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.core.ViewUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.album.AlbumGridFragment;
import app.gallery.album.AllAlbumsFragment;
import app.gallery.album.BasePage;
import app.gallery.album.ContainerPage;
import app.gallery.album.PrivacyAlbumPage;
import app.gallery.album.PrivacyLockPage;
import app.gallery.album.SelectablePhotoPanel;
import app.gallery.data.ImageDbManager;
import app.gallery.data.MediaScanner;
import app.gallery.event.Builder;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.Payload;
import app.gallery.event.PositionedImage;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.hide.db.HiddenImageDao;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.DownwardListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.SortOptionsPopupWindow;
import app.gallery.menu.ViewOptionsPopupWindow;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.prisario.gallery.view.MyViewPager;
import com.prisario.gallery.view.navigationbar.NavigationLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.AppHolder;
import com.lb.library.ReflectUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class MainActivity extends BaseActivity implements Runnable, BaseListPopupWindow.OnItemSelectedListener {

    private ViewFlipper titleSwitcher, bottomSwitcher;
    private ViewGroup mainOperation, bottomOperation;
    private MyViewPager mainViewPager;
    private NavigationLayout navigationLayout;
    /**
     * Kept parallel to tabTitles: page i has title i, and onPageSelected relies on this pairing.
     */
    private List<BasePage> tabFragments;
    private List<String> tabTitles;
    /**
     * Null until setupTabs runs, then always the page at the selected pager index.
     */
    private BasePage currentFragment;
    private ContainerPage privacyAdapter;
    private TextView titleText;
    private ContainerPage pictureAdapter, videoAdapter;
    /**
     * Number of MODE_NAME images from the last background count. It stays 0 until the first count
     * finishes, and while it is 0 the collage action is refused.
     */
    private int slideCount;

    private void setupTabs() {
        BasePage allPage = new AllAlbumsFragment(this);
        // The picture tab is built with GalleryGroupUtils.MODE_NAME and the video tab with
        // MODE_DATE. onItemSelected compares getType() with these same constants to tell which tab
        // is current.
        pictureAdapter = AppPreferences.getInstance().isPhotoTimeline() ?
                new ContainerPage(this, new SelectablePhotoPanel(this, GalleryGroupUtils.MODE_NAME))
                :
                new ContainerPage(this, new AlbumGridFragment(this, GalleryGroupUtils.MODE_NAME));
        videoAdapter = AppPreferences.getInstance().isVideoTimeline() ?
                new ContainerPage(this, new SelectablePhotoPanel(this, GalleryGroupUtils.MODE_DATE))
                :
                new ContainerPage(this, new AlbumGridFragment(this, GalleryGroupUtils.MODE_DATE));
        // If FLAG_TWO is already true when the tabs are built, the privacy tab opens on the album
        // page rather than the lock page.
        privacyAdapter = DefaultValues.FLAG_TWO ?
                new ContainerPage(this, new PrivacyAlbumPage(this))
                :
                new ContainerPage(this, new PrivacyLockPage(this));
        tabTitles = new ArrayList<>(3);
        tabTitles.add(getString(R.string.all));
        tabTitles.add(getString(R.string.picture));
        tabTitles.add(getString(R.string.video));
        tabTitles.add(getString(R.string.privacy));
        tabFragments = new ArrayList<>(3);
        tabFragments.add(allPage);
        tabFragments.add(pictureAdapter);
        tabFragments.add(videoAdapter);
        tabFragments.add(privacyAdapter);
        PageViewPagerAdapter pageViewPagerAdapter = new PageViewPagerAdapter(tabFragments, tabTitles);
        // A limit of 3 with 4 tabs keeps every page alive on both sides, so switching tabs does
        // not rebuild them.
        mainViewPager.setOffscreenPageLimit(3);
        mainViewPager.setAdapter(pageViewPagerAdapter);
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Closes any keyboard left open by the page being left.
                ViewUtils.hideSoftInput(MainActivity.this);
                currentFragment = tabFragments.get(position);
                titleText.setText(tabTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        navigationLayout.setupWithViewPager(mainViewPager);
        // The starting page is set by hand, since onPageSelected is not called for the initial
        // item.
        currentFragment = tabFragments.get(0);
        titleText.setText(tabTitles.get(0));
    }

    private void loadSlideCount() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. onItemSelected reads the result later for the collage
                // check.
                slideCount = ImageDbManager.getInstance().countImages(GalleryGroupUtils.MODE_NAME);
            }
        });
    }

    /**
     * Receives the trashed images queried in run() and passes them to ImageActions.deleteExpiredTrash
     * on the main thread.
     */
    private void playSlideshow(List<ImageEntity> hiddenImages) {
        ImageActions.deleteExpiredTrash(this, hiddenImages);
    }

    public boolean canGoBack() {
        // With no page yet, the answer is true. A page in selection mode returns false, and
        // startActivityForResult uses this to decide on a pending interstitial.
        return currentFragment != null ? !currentFragment.isSelectMode() : true;
    }

    public void switchSelectionMode(boolean enter) {
        // Swiping is locked while selecting, so the pager stays on the page that owns the
        // selection.
        mainViewPager.setSwipeEnabled(!enter);
        if (enter) {
            // Entering puts the current page's selection views into the toolbar and bottom
            // containers, then flips both switchers to them. Leaving only flips back and leaves
            // the views in place.
            View topView = currentFragment.getTopView();
            mainOperation.removeAllViews();
            mainOperation.addView(topView);
            titleSwitcher.showNext();
            View bottomView = currentFragment.getBottomView();
            bottomOperation.removeAllViews();
            bottomOperation.addView(bottomView);
            bottomSwitcher.showNext();
        } else {
            titleSwitcher.showPrevious();
            bottomSwitcher.showPrevious();
        }
    }

    public void switchOperation(BasePage newPage) {
        // Swaps only the privacy container's inner page; the other tabs are untouched.
        privacyAdapter.setPage(newPage);
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // These three registrations are undone in onDestroy in the same order.
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        MediaScanner.getInstance().registerObservers(getApplicationContext());
        titleSwitcher = findViewById(R.id.title_switcher);
        bottomSwitcher = findViewById(R.id.bottom_switcher);
        toolbarLayout.setup(this, null, 0, 0);
        View toolbarView = getLayoutInflater().inflate(R.layout.layout_main_menu, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(toolbarView, layoutParams);
        titleText = toolbarView.findViewById(R.id.type_title_text);
        mainOperation = titleSwitcher.findViewById(R.id.main_operation);
        bottomOperation = findViewById(R.id.bottom_operation);
        mainViewPager = findViewById(R.id.main_viewpager);
        navigationLayout = bottomSwitcher.findViewById(R.id.bottom_navigation);
        // setupTabs needs mainViewPager, titleText and navigationLayout, so it must run after the
        // lookups above.
        setupTabs();
        loadSlideCount();
        // Runs run() on the background executor to query trashed images.
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        // The menu providers delegate to currentFragment. They rely on setupTabs having already
        // set it.
        return currentFragment.getSelectMenus();
    }

    @Override
    public List<PopupItem> getOptionMenuItems() {
        return currentFragment.getToolbarMenus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public List<PopupItem> getPopupMenuItems() {
        return currentFragment.getOptionMenus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 schedule a rescan only when the result is RESULT_OK. Code 1
        // schedules one whatever the result. Code 6 passes a back press to the current page.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1) {
            MediaScanner.getInstance().scheduleScan();
        } else if (requestCode == 6) {
            if (currentFragment != null) currentFragment.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The current page gets the first chance to handle back. If it declines, the exit
        // interstitial flow runs.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        AdManager.showExitInterstitial(this, new Runnable() {
            @Override
            public void run() {
                // Runs only once the interstitial flow calls back: FLAG_TWO is cleared, so the
                // privacy tab starts locked next time, then the whole app exits.
                DefaultValues.FLAG_TWO = false;
                AppHolder.getInstance().exit();
            }
        });
    }

    @Subscribe
    public void onCancelLock(Token event) {
        // Acts only while unlocked. It clears the flag, lets the album page handle back, and then
        // puts the lock page in its place.
        if (DefaultValues.FLAG_TWO) {
            DefaultValues.FLAG_TWO = false;
            if (privacyAdapter.getPage() instanceof PrivacyAlbumPage) {
                privacyAdapter.getPage().onBackPressed();
                switchOperation(new PrivacyLockPage(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once tabs exist.
        if (currentFragment != null) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe
    public void onDataChange(PositionedImage event) {
        // Both data events trigger a fresh recount for the collage check.
        loadSlideCount();
    }

    @Subscribe
    public void onDataChange(Flags event) {
        loadSlideCount();
    }

    @Override
    protected void onDestroy() {
        MediaScanner.getInstance().unregisterObservers(getApplicationContext());
        DataChangeReceiver.getInstance().unregister(this);
        LocaleChangeReceiver.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(Stub event) {
        if (DefaultValues.FLAG_TWO) {
            DefaultValues.FLAG_TWO = false;
            if (privacyAdapter.getPage() instanceof PrivacyAlbumPage) {
                privacyAdapter.getPage().onBackPressed();
                switchOperation(new PrivacyLockPage(this));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_recent) {
            RecentImageActivity.start(this);

        } else if (item.getItemId() == R.id.menu_more) {
            View toView = toolbarLayout.getToolbar().findViewById(R.id.menu_more);
            if (toView != null) {
                new SortOptionsPopupWindow(this,this).show(toView);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Builder event is posted on every resume.
        MainThreadBus.getInstance().post(Builder.create());
        // Shows an interstitial if startActivityForResult marked one as pending.
        AdManager.showPendingInterstitial(this);
    }

    @Subscribe
    public void onUnLockPrivate(Payload event) {
        // Swaps only when the lock page is showing, so an album page that is already open is not
        // replaced.
        if (privacyAdapter.getPage() instanceof PrivacyLockPage) {
            switchOperation(new PrivacyAlbumPage(this));
        }
    }

    @Override
    public List<PopupItem> getToolbarMenuItems() {
        return currentFragment.getExtraMenus();
    }

    @Override
    public void run() {
        // Queries on the background thread, then passes the list to the UI thread.
        final List<ImageEntity> hiddenImages = HiddenImageDao.getInstance().queryTrashed();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playSlideshow(hiddenImages);
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        // Only explicit intents to a BaseActivity subclass, sent while not in selection mode, mark
        // an interstitial as pending. onResume then shows it.
        if (componentName != null && ReflectUtil.isSubclassOf(componentName.getClassName(), BaseActivity.class)) {
            if (canGoBack()) {
                AdManager.setInterstitialPending(true);
            }
        }
    }

    @Override
    public void onItemSelected(PopupItem item, View view) {
        // Only the search and security-settings branches set clz. Every other branch returns
        // early.
        Class<?> clz;
        if (item.getId() == R.string.main_search) {
            clz = SearchActivity.class;
        } else if (item.getId() == R.string.camera) {
            requestCameraPermission();
            return;
        } else if (item.getId() == R.string.display_columns) {
            BaseListPopupWindow popup = new DownwardListPopupWindow(this, this);
            popup.show(view);
            return;
        } else if (item.getId() == R.string.view_as) {
            BaseListPopupWindow popup = new ViewOptionsPopupWindow(this, this);
            popup.show(view);
            return;
        } else if (item.getId() == R.string.folder) {
            // Leaves timeline view only for a tab that is currently in it: the preference is
            // saved, then the tab's inner page is replaced. Example: on the video tab with
            // timeline on, the preference becomes false and an AlbumGridFragment with MODE_DATE
            // replaces the panel. Any other case changes nothing.
            if (currentFragment.getType() == GalleryGroupUtils.MODE_DATE && AppPreferences.getInstance().isVideoTimeline()) {
                AppPreferences.getInstance().setVideoTimeline(false);
                videoAdapter.setPage(new AlbumGridFragment(this, GalleryGroupUtils.MODE_DATE));
            } else if (currentFragment.getType() == GalleryGroupUtils.MODE_NAME && AppPreferences.getInstance().isPhotoTimeline()) {
                AppPreferences.getInstance().setPhotoTimeline(false);
                pictureAdapter.setPage(new AlbumGridFragment(this, GalleryGroupUtils.MODE_NAME));
            }
            return;
        } else if (item.getId() == R.string.timeline) {
            // Mirror of the folder branch: it switches the matching tab from album grid to a
            // timeline panel and saves the preference.
            if (currentFragment.getType() == GalleryGroupUtils.MODE_DATE && !AppPreferences.getInstance().isVideoTimeline()) {
                AppPreferences.getInstance().setVideoTimeline(true);
                videoAdapter.setPage(new SelectablePhotoPanel(this, GalleryGroupUtils.MODE_DATE));
            } else if (currentFragment.getType() == GalleryGroupUtils.MODE_NAME && !AppPreferences.getInstance().isPhotoTimeline()) {
                AppPreferences.getInstance().setPhotoTimeline(true);
                pictureAdapter.setPage(new SelectablePhotoPanel(this, GalleryGroupUtils.MODE_NAME));
            }
            return;
        } else if (item.getId() == R.string.collage) {
            // The collage is refused while slideCount is below 1, for example when it is still 0
            // before the first count completes.
            if (slideCount < 1) {
                ToastUtil.show(this, R.string.not_play_slide);
                return;
            }
            ImageActions.makeCollage(this, currentFragment.getSelectedImages());
            return;
        } else if (item.getId() == R.string.create_video) {
            ImageActions.launchVideoMaker(this);
            return;
        } else if (item.getId() == R.string.exclude_album) {
            ExcludeAlbumActivity.start(this);
            return;
        } else if (item.getId() == R.string.new_album) {
            currentFragment.showCreateGroupDialog();
            return;
        } else if (item.getId() == R.string.trash) {
            TrashActivity.start(this);
            return;
        } else if (item.getId() == R.string.security_settings) {
            clz = SetPasswordActivity.class;
        } else if (item.getId() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
            return;
        } else {
            // Any other id is passed to the current page to handle.
            currentFragment.onItemSelected(item, view);
            return;
        }
        AndroidUtil.start(this, clz);
    }

}
