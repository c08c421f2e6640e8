/*
 * Shows a group's images split into sub-groups with header rows through SelectableGroupAdapter,
 * using the shared selection, menu and bottom-bar logic of BaseImagePage. loadDataInBackground
 * asks ImageDbManager for the image groups in this group and type, and onLoaded passes them to the
 * adapter. While attached, the page listens on MainThreadBus: column changes reset the span count
 * and data events reload.
 */
package app.gallery.album;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.SelectableGroupAdapter;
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
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupImagePage extends BaseImagePage {

  private SelectableGroupAdapter presenter;

  public GroupImagePage(BaseActivity activity, int type, GroupEntity group) {
    super(activity, type, group);
  }

  @Override
  protected void onLoaded(Object object) {
    List images = (List) object;
    // An empty result closes the activity unless the group is a system group.
    if (images.size() == 0 && !GalleryGroupUtils.isSystemGroup(group)) {
      activity.finish();
      return;
    }
    presenter.setGroups(images);
    recyclerView.setEmptyView(emptyView);
  }

  @Override
  public void refreshData() {
    presenter.exitSelectMode();
  }

  @Override
  protected void setSelectAll(boolean selected) {
    presenter.setAllSelected(selected);
  }

  @Override
  protected ImageSelection getSelectionState() {
    return presenter.getSelector();
  }

  @Override
  protected List<ImageEntity> getSelectedImageList() {
    // A copy of the selector's images, taken at call time.
    return new ArrayList<>(presenter.getSelector().getImages());
  }

  @Override
  protected void initAdapter() {
    // Header rows span the whole grid width
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // With four columns a header gets span 4 and an image 1; presenter is read only at layout
        // time, after it is assigned below.
        return presenter.isHeader(position) ? layoutManager.getSpanCount() : 1;
      }
    });
    presenter = new SelectableGroupAdapter(activity, null);
    presenter.setSlidingLayout(selectLayout);
    recyclerView.setAdapter(presenter);
    presenter.getSelector().setListener(this);
    // The decoration reads the adapter, so it is added once the adapter exists.
    recyclerView.addItemDecoration(new GroupItemDecoration(activity, presenter));
  }

  @Override
  protected void updateSelectMode() {
    if (presenter != null) {
      presenter.refreshAll();
    }
  }

  @Override
  protected void startSlideShow() {
    presenter.enterSelectMode();
  }

  @Override
  public void attach(ViewGroup parent) {
    super.attach(parent);
    MainThreadBus.getInstance().register(this);
  }

  @Override
  public void detach() {
    MainThreadBus.getInstance().unregister(this);
    super.detach();
  }

  @Override
  public List<ImageEntity> getSelectedImages() {
    // Returns every image across the sub-groups; BaseImagePage compares the selection count
    // against this total.
    return presenter.getAllImages();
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
    return ImageDbManager.getInstance().getImageGroupsInGroup(group, type);
  }
}
