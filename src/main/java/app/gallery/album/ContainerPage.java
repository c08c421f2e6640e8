/*
 * Hosts one inner page inside its own FrameLayout and forwards menus, views, type, item clicks and
 * back presses to it, so the inner page can be swapped while the outer root view stays the same.
 */
package app.gallery.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.menu.PopupItem;

import java.util.List;

public class ContainerPage extends BasePage {

  private final ViewGroup container;

  private BasePage page;

  public ContainerPage(BaseActivity activity, BasePage page) {
    super(activity);
    this.container = new FrameLayout(activity);
    this.rootView = container;
    // Attaching happens here in the constructor, so the first page starts loading at once.
    setPage(page);
  }

  @Override
  public boolean isSelectMode() {
    return page != null && page.isSelectMode();
  }

  public BasePage getPage() {
    return page;
  }

  public void setPage(BasePage page) {
    // The old page is detached first, which removes its view and pauses its loads, before the new
    // one joins the same container; the new page must not be null.
    if (this.page != null) {
      this.page.detach();
    }
    this.page = page;
    page.attach(container);
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public List<PopupItem> getSelectMenus() {
    return page.getSelectMenus();
  }

  @Override
  public View getBottomView() {
    return page.getBottomView();
  }

  @Override
  public int getType() {
    return page.getType();
  }

  @Override
  public List<PopupItem> getToolbarMenus() {
    return page.getToolbarMenus();
  }

  @Override
  public List<PopupItem> getOptionMenus() {
    return page.getOptionMenus();
  }

  @Override
  public View getTopView() {
    return page.getTopView();
  }

  @Override
  public List<PopupItem> getExtraMenus() {
    return page.getExtraMenus();
  }

  @Override
  public void onItemSelected(PopupItem menuItem, View view) {
    page.onItemSelected(menuItem, view);
  }

  @Override
  public boolean onBackPressed() {
    return page != null && page.onBackPressed();
  }
}
