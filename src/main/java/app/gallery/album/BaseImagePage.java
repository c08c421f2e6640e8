/*
 * Builds the shared grid page for one group's images: a title bar with back, select-all and a
 * count, a recycler view inside a sliding-select layout, and a bottom bar of actions. Subclasses
 * supply the adapter and its selection through the abstract hooks. The selection calls back
 * through SelectionListener, which updates the count, the select-all icon and the activity's
 * selection mode. Bottom-bar and popup actions act on getSelectedImageList, and most end in
 * refreshData, which subclasses use to leave select mode.
 */
package app.gallery.album;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.gallery.menu.PopupItem;
import app.gallery.menu.UpwardListPopupWindow;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.Flags;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.core.AppPreferences;
import app.core.ImageActions;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BaseImagePage extends BasePage implements ImageSelection.SelectionListener {

  protected SlidingSelectLayout selectLayout;
  protected GalleryRecyclerView recyclerView;
  protected GridLayoutManager layoutManager;
  protected GroupEntity group;

  /**
   * Set from the selection's isAllLocked on every count change; it picks the collection or
   * remove-collection entry and the flag passed to setFavorite.
   */
  protected boolean allSelected;
  protected View emptyView;

  public BaseImagePage(BaseActivity activity, int type, GroupEntity group) {
    super(activity, type);
    this.group = group;
    // initViews must run first, because subclass initAdapter uses recyclerView, selectLayout and
    // layoutManager created there.
    initViews();
    initAdapter();
  }

  private void initViews() {
    topView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
    selectAllView = topView.findViewById(R.id.select_all);
    selectCountText = topView.findViewById(R.id.select_count);
    backButton = topView.findViewById(R.id.select_back);
    selectAllView.setOnClickListener(this);
    backButton.setOnClickListener(this);
    rootView = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
    selectLayout = rootView.findViewById(R.id.sliding_select_layout);
    recyclerView = rootView.findViewById(R.id.recyclerview);
    recyclerView.addItemDecoration(new GridSpacingDecoration(2));
    recyclerView.setVisibility(View.GONE);
    // Column count comes from preferences; onColumnsChange applies later changes to this same
    // manager.
    layoutManager = new GridLayoutManager(activity, AppPreferences.getInstance().getImageColumn());
    recyclerView.setLayoutManager(layoutManager);
    emptyView = rootView.findViewById(R.id.empty_view);

    bottomView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_image_operation, null);
    bottomView.setBackground(ContextCompat.getDrawable(activity, R.drawable.main_bottom_background));
    bottomView.findViewById(R.id.bottom_menu_hide).setOnClickListener(this);
    // Unhide and set-as are hidden, so only hide, share, delete and more take clicks here.
    bottomView.findViewById(R.id.bottom_menu_unhide).setVisibility(View.GONE);
    bottomView.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
    bottomView.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
    bottomView.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
    bottomView.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.select_back) {
      onBackPressed();
    } else if (id == R.id.select_all) {
      // The icon's current state decides the toggle: a lit icon clears the selection, an unlit one
      // selects everything.
      setSelectAll(!v.isSelected());
    } else {
      // Any other clicked view is treated as a bottom-bar button.
      onBottomMenuClick(v);
    }
  }

  private void onBottomMenuClick(View view) {
    final List<ImageEntity> images = getSelectedImageList();
    // With nothing selected, every bottom-bar action is refused with a toast.
    if (images.isEmpty()) {
      ToastUtil.show(activity, R.string.selected_picture);
    } else {
      int id = view.getId();
      if (id == R.id.bottom_menu_hide) {
        ImageActions.hideImages(activity, images, new ImageActions.OnCompleteListener() {
          @Override
          public void onComplete() {
            refreshData();
          }
        });
      } else if (id == R.id.bottom_menu_share) {
        // Share gets getSelectedImages, which the subclasses return as the page's full image list,
        // together with the selection state.
        ShareActivity.startShareForResult(activity, getSelectedImages(), getSelectionState());
      } else if (id == R.id.bottom_menu_delete) {
        ImageActions.confirmDelete(activity, images, new ImageActions.OnCompleteListener() {
          @Override
          public void onComplete() {
            refreshData();
          }
        });
      } else if (id == R.id.bottom_menu_more) {
        new UpwardListPopupWindow(activity, this).show(view);
      }
    }
  }



  @Override
  public void onItemSelected(PopupItem item, View view) {
    // This entry only switches on select mode, and only when the page holds at least one image.
    if (item.getId() == R.string.select) {
      if (getSelectedImages().size() == 0) {
        ToastUtil.show(activity, R.string.not_play_slide);
      } else {
        startSlideShow();
      }
    } else if (item.getId() == R.string.collage) {
      List<ImageEntity> images = getSelectedImageList();
      // Collages take at most nine images; ten selected images, for example, give the max-count
      // toast and no collage.
      if (images.size() > 9) {
        ToastUtil.show(activity, R.string.collages_max_count);
      } else {
        if (ImageActions.makeCollage(activity, images)) {
          refreshData();
        }
      }
    } else if (item.getId() == R.string.play_slide_show) {
      if (getSelectedImages().size() == 0) {
        ToastUtil.show(activity, R.string.not_play_slide);
      } else {
        // The slideshow gets every image of the page, not just the selection, along with this
        // group.
        PhotoPreviewActivity.openSlideshow(activity, getSelectedImages(), group);
      }
    } else {
      onPopupMenuClick(item);
    }
  }

  private void onPopupMenuClick(PopupItem item) {
    List<ImageEntity> images = getSelectedImageList();
    if (item.getId() == R.string.main_add_to_album) {
      MoveToAlbumActivity.start(activity, images);
    } else if (item.getId() == R.string.collage) {
      if (images.size() > 9) {
        ToastUtil.show(activity, R.string.collages_max_count);
        return;
      }
      if (!ImageActions.makeCollage(activity, images)) {
        return;
      }
    } else if (item.getId() == R.string.remove_collection
            || item.getId() == R.string.collection) {
      // When allSelected is true this passes false and the menu shows remove-collection; otherwise
      // it passes true.
      if (!ImageActions.setFavorite(activity, images, !allSelected)) {
        return;
      }
    } else if (item.getId() == R.string.set_up_photos) {
      // getSelectMenus offers this entry only when exactly one image is selected, so the first
      // image is the whole selection.
      ImageActions.setImageAs(activity, images.get(0));
    } else if (item.getId() == R.string.main_exif) {
      DetailActivity.startPreview(activity, images);
      // Details open without leaving select mode, and unknown ids also return early.
      return;
    } else {
      return;
    }
    // Reached after add-to-album, set-as, and a collage or favorite change that returned true.
    refreshData();
  }

  @Override
  public boolean onBackPressed() {
    // While selecting, back leaves select mode and is consumed; otherwise false lets the caller
    // handle it.
    if (getSelectionState().isSelectionMode()) {
      refreshData();
      return true;
    }
    return false;
  }

  @Override
  public List<PopupItem> getSelectMenus() {
    List<ImageEntity> images = getSelectedImageList();
    List<PopupItem> list = new ArrayList<>();
    list.add(PopupItem.ofRes(R.string.main_add_to_album));
    // Collage is listed unless allPublic holds for the selection; set-as needs one image for which
    // hasVisibleImage is false.
    if (!GalleryGroupUtils.allPublic(images)) {
      list.add(PopupItem.ofRes(R.string.collage));
    }
    list.add(PopupItem.ofRes(allSelected ? R.string.remove_collection : R.string.collection));
    if (images.size() == 1 && !GalleryGroupUtils.hasVisibleImage(images)) {
      list.add(PopupItem.ofRes(R.string.set_up_photos));
    }
    list.add(PopupItem.ofRes(R.string.main_exif));
    return list;
  }

  @Override
  public void onModeChanged(boolean isSelectionMode) {
    ((AlbumImageActivity) activity).setSelectionMode(isSelectionMode);
    resetSelectCount();
  }

  @Override
  public void onChanged() {
    updateSelectMode();
  }

  protected abstract void setSelectAll(boolean selected);

  protected abstract ImageSelection getSelectionState();

  protected abstract List<ImageEntity> getSelectedImageList();

  protected void resetSelectCount() {
    selectCountText.setText(activity.getString(R.string.share_selected_count, 0));
    selectAllView.setSelected(false);
  }

  protected abstract void updateSelectMode();

  protected abstract void initAdapter();

  @Override
  public void onCountChanged(int selectedCount) {
    selectCountText.setText(activity.getString(R.string.share_selected_count, selectedCount));
    // The select-all icon lights only when the count equals the page's total, so 12 of 12 images
    // lights it but 11 of 12 does not.
    setSelectAllState(selectedCount == getSelectedImages().size());
    allSelected = getSelectionState().isAllLocked();
  }

  private void setSelectAllState(boolean selected) {
    selectAllView.setSelected(selected);
  }

  protected abstract void startSlideShow();

  @Subscribe
  public void onColumnsChange(ColumnsChangeEvent event) {
    if (layoutManager != null) {
      layoutManager.setSpanCount(AppPreferences.getInstance().getImageColumn());
    }
  }

  @Subscribe
  public void onDataChange(PositionedImage event) {
    loadData();
  }

  @Subscribe
  public void onDataChange(Provider event) {
    loadData();
  }

  @Subscribe
  public void onDataChange(Flags event) {
    loadData();
  }
}
