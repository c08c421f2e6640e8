/*
 * Base for image screens with a selection mode. onViewCreated looks up the shared selection title,
 * select-all, count, container and bottom-bar views, lets the subclass build its own views, and
 * loads the slide animations for the bottom bar. Clicks on the bottom bar and items picked from
 * its popup act on getSelectedItems through ImageActions and target activities, and most
 * successful actions end in refreshAfterAction. Subclasses load data by calling runInBackground,
 * which runs loadInBackground on the background executor and passes the result to onDataLoaded on
 * the UI thread unless the screen was destroyed.
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.ads.GalleryGroupUtils;
import app.core.ImageActions;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.UpwardListPopupWindow;
import app.gallery.data.MediaScanner;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AnimationListenerAdapter;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseImageActivity extends BaseActivity implements View.OnClickListener, BaseListPopupWindow.OnItemSelectedListener, Runnable {
    protected ImageView selectBackView;
    protected ImageView selectAllView;
    protected TextView selectCountView;
    protected ViewFlipper titleSwitcher;
    protected View mainContainer;
    protected ViewGroup bottomOperation;
    protected Animation popupAnimIn;
    protected Animation popupAnimOut;
    /**
     * Chooses whether the bottom menu shows the collection or the remove_collection entry, and
     * setFavorite receives its negation.
     */
    protected boolean collected;

    /**
     * When the bottom bar finishes sliding in, the main container gets bottom padding equal to the
     * bar height so its content ends above the bar.
     */
    private void initEnterAnimation() {
        this.popupAnimIn = AnimationUtils.loadAnimation(this, R.anim.popup_anim_in);
        this.popupAnimIn.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (BaseImageActivity.this.getMainContainer() != null) {
                    BaseImageActivity.this.getMainContainer().setPadding(0, 0, 0, (int) BaseImageActivity.this.getResources().getDimension(R.dimen.bottom_operation_height));
                }
            }
        });
    }

    /**
     * On the way out the padding is removed as the animation starts. The bar is set to GONE only
     * when the animation ends, so it stays visible while it slides away.
     */
    private void initExitAnimation() {
        this.popupAnimOut = AnimationUtils.loadAnimation(this, R.anim.popup_anim_out);
        this.popupAnimOut.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (BaseImageActivity.this.getMainContainer() != null) {
                    BaseImageActivity.this.getMainContainer().setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (BaseImageActivity.this.bottomOperation != null) {
                    BaseImageActivity.this.bottomOperation.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The default is an empty list, so each bottom-bar action only shows the selected_picture
     * toast until a subclass returns the real selection.
     */
    protected List<ImageEntity> getSelectedItems() {
        return new ArrayList<>();
    }

    protected abstract void setupViews();

    /**
     * Queues this activity itself on the executor; its run method does the load.
     */
    protected void runInBackground() {
        BackgroundExecutor.getExecutor().execute(this);
    }

    protected Object loadInBackground() {
        return null;
    }

    protected void onDataLoaded(Object data) {
    }

    protected void shareSelected() {
    }

    protected abstract void refreshAfterAction();

    @Override
    protected void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.titleSwitcher = (ViewFlipper) findViewById(R.id.title_switcher);
        this.selectBackView = (ImageView) findViewById(R.id.select_back);
        if (this.selectBackView != null) {
            this.selectBackView.setOnClickListener(this);
        }
        this.selectAllView = (ImageView) findViewById(R.id.select_all);
        if (this.selectAllView != null) {
            this.selectAllView.setOnClickListener(this);
        }
        this.selectCountView = (TextView) findViewById(R.id.select_count);
        this.mainContainer = findViewById(R.id.main_container);
        this.bottomOperation = (ViewGroup) findViewById(R.id.bottom_operation);
        // setupViews runs after the shared views are looked up but before the animations are
        // loaded, so popupAnimIn and popupAnimOut are still null inside it on the first create.
        setupViews();
        initEnterAnimation();
        initExitAnimation();
    }

    @Override
    public List<PopupItem> getBottomMenuItems() {
        // Add-to-album and EXIF are always present. For example, one selected item with collected
        // false, allPublic true and hasVisibleImage false gives add to album, collection, set up
        // photos and EXIF.
        List<ImageEntity> selected = getSelectedItems();
        List<PopupItem> bottomMenuItems = new ArrayList<>();
        bottomMenuItems.add(PopupItem.ofRes(R.string.main_add_to_album));
        if (!GalleryGroupUtils.allPublic(selected)) {
            bottomMenuItems.add(PopupItem.ofRes(R.string.collage));
        }
        if (this.collected) {
            bottomMenuItems.add(PopupItem.ofRes(R.string.remove_collection));
        } else {
            bottomMenuItems.add(PopupItem.ofRes(R.string.collection));
        }
        // This entry appears only for exactly one item, which onItemSelected relies on when it
        // reads index 0.
        if (selected.size() == 1 && !GalleryGroupUtils.hasVisibleImage(selected)) {
            bottomMenuItems.add(PopupItem.ofRes(R.string.set_up_photos));
        }
        bottomMenuItems.add(PopupItem.ofRes(R.string.main_exif));
        return bottomMenuItems;
    }

    protected abstract void setAllSelected(boolean selected);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3 or 2 with RESULT_OK, or code 1 with any result, trigger a media
        // rescan. Code 6 with RESULT_OK refreshes the screen.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK) || requestCode == 1) {
            MediaScanner.getInstance().scheduleScan();
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            refreshAfterAction();
        }
    }

    @Override
    public void onClick(View view) {
        // The selection is read once per click. Each bottom-bar action follows the same rule: an
        // empty selection only shows a toast.
        List<ImageEntity> selectedItems = getSelectedItems();
        int id = view.getId();
        if (id == R.id.select_back) {
            onBackPressed();
        } else if (id == R.id.select_all) {
            // The view's own selected state is passed negated, so a click on a selected select-all
            // view asks the subclass to clear the selection.
            setAllSelected(!view.isSelected());
        } else if (id == R.id.bottom_menu_hide) {
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
            } else {
                ImageActions.hideImages(this, selectedItems, new ImageActions.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        BaseImageActivity.this.refreshAfterAction();
                    }
                });
            }
        } else if (id == R.id.bottom_menu_unhide) {
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
            } else {
                ImageActions.unhideImages(this, selectedItems, new ImageActions.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        BaseImageActivity.this.refreshAfterAction();
                    }
                });
            }
        } else if (id == R.id.bottom_menu_share) {
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
            } else {
                shareSelected();
            }
        } else if (id == R.id.bottom_menu_delete) {
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
            } else {
                ImageActions.confirmDelete(this, selectedItems, new ImageActions.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        BaseImageActivity.this.refreshAfterAction();
                    }
                });
            }
        } else if (id == R.id.bottom_menu_more) {
            if (selectedItems.isEmpty()) {
                ToastUtil.show(this, R.string.selected_picture);
            } else {
                // The popup takes this activity as its listener, so the chosen entry returns
                // through onItemSelected.
                new UpwardListPopupWindow(this, this).show(view);
            }
        }
    }

    @Override
    public void run() {
        // Runs on the executor thread. The destroyed flag is checked before loading and again on
        // the UI thread, so a screen destroyed during the load does not receive onDataLoaded.
        if (!this.destroyed) {
            final Object loadInBackground = loadInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!BaseImageActivity.this.destroyed) {
                        BaseImageActivity.this.onDataLoaded(loadInBackground);
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(PopupItem popupItem, View view) {
        List<ImageEntity> selectedItems = getSelectedItems();
        // Handles entries from any popup that uses this listener, including a setting entry that
        // the bottom menu does not add.
        if (popupItem.getId() == R.string.setting) {
            SettingActivity.startSettingActivity(this);
        } else if (popupItem.getId() == R.string.main_add_to_album) {
            MoveToAlbumActivity.start(this, selectedItems);
            refreshAfterAction();
        } else if (popupItem.getId() == R.string.collage) {
            // A collage takes at most nine images: with ten selected it shows the
            // collages_max_count toast, and a false result from makeCollage also returns without a
            // refresh.
            if (selectedItems.size() > 9) {
                ToastUtil.show(this, R.string.collages_max_count);
                return;
            } else if (!ImageActions.makeCollage(this, selectedItems)) {
                return;
            }
            refreshAfterAction();
        } else if (popupItem.getId() == R.string.collection || popupItem.getId() == R.string.remove_collection) {
            // The favorite state is set to the opposite of collected, and the screen refreshes
            // only when setFavorite returns true.
            if (ImageActions.setFavorite(this, selectedItems, !this.collected)) {
                refreshAfterAction();
            }
        } else if (popupItem.getId() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, selectedItems.get(0));
            refreshAfterAction();
        } else if (popupItem.getId() == R.string.main_exif) {
            DetailActivity.startPreview(this, selectedItems);
        }
    }

    public View getMainContainer() {
        return this.mainContainer;
    }
}
