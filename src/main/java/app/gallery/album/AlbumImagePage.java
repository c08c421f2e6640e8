/*
 * Shows one album's images as a flat grid through ImageAdapter, using the shared selection, menus
 * and bottom bar of BaseImagePage. BasePage runs loadDataInBackground off the UI thread, which
 * asks ImageDbManager for the group's images of this type, and onLoaded hands the list to the
 * adapter. While attached, the page is registered on MainThreadBus: column events reset the span
 * count and data events reload.
 */
package app.gallery.album;

import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.ImageAdapter;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.gallery.data.ImageDbManager;
import app.gallery.event.ColumnsChangeEvent;
import app.gallery.event.Flags;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.core.AppPreferences;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class AlbumImagePage extends BaseImagePage {

  /**
   * Assigned in initAdapter, which the superclass constructor calls; because the field has no
   * initializer, that value survives once this constructor body runs.
   */
  private ImageAdapter presenter;

  public AlbumImagePage(BaseActivity activity, int type, GroupEntity group) {
    super(activity, type, group);
  }

  @Override
  protected void onLoaded(Object object) {
    List<ImageEntity> images = (List<ImageEntity>) object;
    // An empty result closes the activity unless the group is a system group, which keeps the page
    // and falls back to the empty view.
    if (images.size() == 0 && !GalleryGroupUtils.isSystemGroup(group)) {
      activity.finish();
      return;
    }
    presenter.setImages(images);
    recyclerView.setEmptyView(emptyView);
  }

  @Override
  public void refreshData() {
    presenter.disableSelectMode();
  }

  @Override
  protected void setSelectAll(boolean selected) {
    presenter.setSelectAll(selected);
  }

  @Override
  protected ImageSelection getSelectionState() {
    return presenter.getSelection();
  }

  @Override
  protected List<ImageEntity> getSelectedImageList() {
    // Copies the selection into a new list, so later selection changes do not alter what the
    // caller got.
    return new ArrayList<>(presenter.getSelection().getImages());
  }

  @Override
  protected void initAdapter() {
    presenter = new ImageAdapter(activity, group);
    presenter.setSlidingLayout(selectLayout);
    recyclerView.setAdapter(presenter);
    presenter.getSelection().setListener(this);
  }

  @Override
  protected void updateSelectMode() {
    if (presenter != null) {
      presenter.refresh();
    }
  }

  @Override
  protected void startSlideShow() {
    presenter.enableSelectMode();
  }

  @Override
  public void attach(ViewGroup parent) {
    super.attach(parent);
    // Registers after super.attach has queued the first load; detach unregisters before the base
    // marks the page paused.
    MainThreadBus.getInstance().register(this);
  }

  @Override
  public void detach() {
    MainThreadBus.getInstance().unregister(this);
    super.detach();
  }

  @Override
  public List<ImageEntity> getSelectedImages() {
    return presenter.getImages();
  }

  @Override
  @Subscribe
  public void onColumnsChange(ColumnsChangeEvent event) {
    if (layoutManager != null) {
      layoutManager.setSpanCount(AppPreferences.getInstance().getImageColumn());
    }
  }

  @Override
  @Subscribe
  public void onDataChange(PositionedImage event) {
    loadData();
  }

  @Override
  @Subscribe
  public void onDataChange(Provider event) {
    loadData();
  }

  @Override
  @Subscribe
  public void onDataChange(Flags event) {
    loadData();
  }

  @Override
  protected Object loadDataInBackground() {
    return ImageDbManager.getInstance().getGroupImages(group, type);
  }
}
