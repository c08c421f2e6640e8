/*
 * Gives each page a root view, optional top and bottom views, and a load cycle driven by attach
 * and detach. attach marks the page active, adds the root view to the parent and queues run on a
 * background executor. run calls loadDataInBackground there and posts the result to onLoaded on
 * the UI thread. It also provides the create-album and rename-album dialogs shared by subclasses.
 */
package app.gallery.album;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.KeyboardUtil;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtil;

import app.gallery.dialog.EditDialog;
import app.gallery.dialog.NewAlbumDialog;
import app.ads.GalleryGroupUtils;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.PopupItem;
import app.core.ImageActions;
import app.core.StorageUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import photo.view.hd.gallery.R;

public abstract class BasePage implements View.OnClickListener, Runnable, BaseListPopupWindow.OnItemSelectedListener {

  protected View rootView;
  protected View topView;
  protected View bottomView;
  protected BaseActivity activity;
  protected TextView selectCountText;
  protected ImageView selectAllView;
  protected ImageView backButton;
  protected int type;

  /**
   * Starts true, so a page does nothing until its first attach; it is atomic because the executor
   * thread reads it while the UI thread writes it.
   */
  private final AtomicBoolean paused = new AtomicBoolean(true);

  public BasePage(BaseActivity activity) {
    this(activity, GalleryGroupUtils.defaultMode);
  }

  public BasePage(BaseActivity activity, int type) {
    this.activity = activity;
    this.type = type;
  }

  public void attach(ViewGroup parent) {
    paused.set(false);
    // Root and top views come from the overridable getters only once; pages that build them in
    // their constructor already have rootView set.
    if (rootView == null) {
      rootView = getRootView();
      topView = getTopView();
    }
    // Added only when it has no parent, so a second attach does not add it twice.
    if (rootView.getParent() == null) {
      parent.addView(rootView);
    }
    loadData();
  }

  public void detach() {
    paused.set(true);
    if (rootView != null) {
      ViewParent parent = rootView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(rootView);
      }
    }
  }

  public boolean isSelectMode() {
    return false;
  }

  public List<PopupItem> getSelectMenus() {
    return null;
  }

  public View getBottomView() {
    return bottomView;
  }

  public View getRootView() {
    return rootView;
  }

  public int getType() {
    return type;
  }

  public List<PopupItem> getToolbarMenus() {
    return null;
  }

  public List<ImageEntity> getSelectedImages() {
    return new ArrayList<>();
  }

  public List<PopupItem> getOptionMenus() {
    return null;
  }

  public View getTopView() {
    return topView;
  }

  public List<PopupItem> getExtraMenus() {
    return null;
  }

  public void showCreateGroupDialog() {
    NewAlbumDialog dialog = new NewAlbumDialog(
      activity,
      new NewAlbumDialog.NewAlbumListener() {
        @Override
        public void bindEditText(EditText editText) {
          editText.setText(StorageUtils.generateAlbumName(activity));
          editText.setSelectAllOnFocus(true);
          editText.setHighlightColor(
            activity.getResources().getColor(R.color.edit_text_hight_hint));
          KeyboardUtil.showSoftInput(editText, activity);
        }

        @Override
        public void onCreateAlbum(Dialog alertDialog, String albumPath) {

          GroupEntity group = new GroupEntity();

          // The name clash check runs before any group fields are set, and the dialog stays open
          // for another try.
          if (GalleryGroupUtils.hasGroupNamed(albumPath)) {
            ToastUtil.show(activity, R.string.already_exists);
            return;
          }
          // The id is the hash of the lower-cased path, so ".../Trip/" and ".../trip/" get the
          // same bucket id.
          group.setBucketId(albumPath.toLowerCase().hashCode());
          group.setAlbumPath(albumPath);
          group.setBucketName(FileUtil.getName(albumPath));
          // The group is not stored here; its path, name and id go to the picture picker along
          // with the page type.
          AddSelectPictureActivity.start(activity, group, type);
          alertDialog.dismiss();
        }


      }
    );
    // A failure while showing is only printed, and no dialog appears.
    try {
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void showRenameGroupDialog(GroupEntity group) {
    final EditDialog renameGroupDialog =
            new EditDialog(
                    activity,
                    1,
                    new EditDialog.EditListener() {

                      @Override
                      public void bindInput(EditText editText) {
                        editText.setText(group.getBucketName());
                        editText.setSelectAllOnFocus(true);
                        editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
                        KeyboardUtil.showSoftInput(editText, activity);
                      }

                      @Override
                      public void onConfirm(EditDialog dialog, String newName) {
                        // Blank or whitespace-only names keep the dialog open and show a hint
                        // toast.
                        if (TextUtils.isEmpty(newName.trim())) {
                          ToastUtil.show(activity, R.string.new_album_name);
                          return;
                        }
                        // The page refreshes only when the rename succeeds, but the dialog closes
                        // either way.
                        if (ImageActions.renameGroup(group, newName)) {
                          refreshData();
                        }
                        dialog.dismiss();
                      }
                    });
    try {
      renameGroupDialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public abstract boolean onBackPressed();

  protected void loadData() {
    // Each call queues a separate run; overlapping loads are not merged, so each result is
    // delivered while the page stays attached.
    BackgroundExecutor.getExecutor().execute(this);
  }

  /**
   * Empty by default; the image pages override it to leave select mode.
   */
  public void refreshData() {

  }

  protected Object loadDataInBackground() {
    return null;
  }

  // Loads off the UI thread; the result is dropped if the page was detached meanwhile
  @Override
  public void run() {
    if (paused.get()) {
      return;
    }
    final Object data = loadDataInBackground();
    activity.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          if (!paused.get()) {
            onLoaded(data);
          }
        }
      });
  }

  @Override
  public void onItemSelected(PopupItem item, View ignoredView) {
  }

  protected void onLoaded(Object data) {
  }
}
