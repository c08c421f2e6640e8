/*
 * Shows the hidden-photo album as a grid of folder entries and photos, and turns menu, bottom-bar
 * and dialog actions into calls on the hidden-image store and on ImageActions. Data loads off the
 * main thread into a SavedState in loadDataInBackground, and onLoaded hands it to the adapter.
 * Most changes end in a bus event such as Launcher, Resolver, PositionedImage or Flags, whose
 * handlers call loadData again. The adapter's selection manager reports back through onChanged,
 * onCountChanged and onModeChanged, which keep the title bar and MainActivity's selection mode in
 * step. Bus events arrive only between attach and detach.
 */
package app.gallery.album;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.PrivacyPhotoAdapter;
import app.core.AppPreferences;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.gallery.dialog.EditDialog;
import app.gallery.dialog.UnhideConfirmDialog;
import app.gallery.menu.PopupItem;
import app.gallery.menu.PopupItemFactory;
import app.gallery.menu.UpwardListPopupWindow;
import app.gallery.menu.ViewOptionsPopupWindow;
import app.gallery.data.ImageDbManager;
import app.gallery.event.ConfigHolder;
import app.gallery.event.Flags;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Resolver;
import app.gallery.event.Sorter;
import app.hide.db.HiddenImageDao;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection.SelectionListener;

import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupItemDecoration;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PrivacyAlbumPage extends BasePage implements SelectionListener, PrivacyPhotoAdapter.GroupActionListener {

	/**
	 * Built once in setupRecycler; every other method reads it without a null check except
	 * isSelectMode.
	 */
	private PrivacyPhotoAdapter adapter;
	private GalleryRecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private SlidingSelectLayout slidingSelectLayout;
	private View emptyView;
	/**
	 * Assigned only when DefaultValues.FLAG_FOUR is set at construction, so it can be null
	 * afterwards.
	 */
	private View securityTipLayout;

	public PrivacyAlbumPage(BaseActivity activity) {
		super(activity);
		// Views must exist before setupRecycler, which reads recyclerView and slidingSelectLayout.
		initViews();
		setupRecycler();
	}

	private void setupRecycler() {
		setupLayoutManager();

		if (adapter == null) {
			adapter = new PrivacyPhotoAdapter(activity, this);
			adapter.setSlidingSelectLayout(slidingSelectLayout);
			recyclerView.setAdapter(adapter);
			// This page receives selection callbacks, so selection counts and mode changes update
			// the title bar.
			adapter.getSelectionManager().setListener(this);
		}

		recyclerView.addItemDecoration(new GroupItemDecoration(activity, adapter));
	}

	private void initViews() {
		topView = activity.getLayoutInflater().inflate(R.layout.layout_title_operation, null);
		backButton = topView.findViewById(R.id.select_back);
		selectAllView = topView.findViewById(R.id.select_all);
		selectCountText = topView.findViewById(R.id.select_count);
		backButton.setOnClickListener(this);
		selectAllView.setOnClickListener(this);

		rootView = activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
		slidingSelectLayout = rootView.findViewById(R.id.sliding_select_layout);
		recyclerView = rootView.findViewById(R.id.recyclerview);
		recyclerView.addItemDecoration(new GridSpacingDecoration(2));

		emptyView = rootView.findViewById(R.id.empty_view);
		TextView message = emptyView.findViewById(R.id.empty_message);
		TextView messageInfo = emptyView.findViewById(R.id.empty_message_info);
		message.setText(activity.getString(R.string.private_no_items));
		messageInfo.setVisibility(View.GONE);

		// The tip is only set up while the flag is on; closing it clears the flag, so pages built
		// later leave securityTipLayout null.
		if (DefaultValues.FLAG_FOUR) {
			rootView.findViewById(R.id.close_security_tip).setOnClickListener(this);

			securityTipLayout = rootView.findViewById(R.id.set_security_tip_layout);
			securityTipLayout.setVisibility(View.VISIBLE);
			securityTipLayout.setOnClickListener(this);
		}

		bottomView = activity.getLayoutInflater().inflate(R.layout.layout_bottom_image_operation, null);
		bottomView.findViewById(R.id.bottom_menu_hide).setVisibility(View.GONE);
		bottomView.findViewById(R.id.bottom_menu_setas).setVisibility(View.GONE);
		bottomView.findViewById(R.id.bottom_menu_unhide).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_menu_share).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_menu_delete).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
	}

	private void showNewAlbumDialog() {
		EditDialog dialog = new EditDialog(activity, 5, new EditDialog.EditListener() {
			@Override
			public void bindInput(EditText editText) {
				String name = GalleryGroupUtils.newFolderName(activity, adapter.getGroups());
				editText.setText(name);
				editText.setSelectAllOnFocus(true);
				editText.setHint(R.string.new_folder_name);
				editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
				KeyboardUtil.showSoftInput(editText, activity);
			}

			@Override
			public void onConfirm(EditDialog dialog, String newGroupName) {
				String trimGroupName = newGroupName.trim();
				if (TextUtils.isEmpty(trimGroupName)) {
					ToastUtil.show(activity, R.string.new_folder_name);
				} else if (GalleryGroupUtils.containsGroupName(trimGroupName, adapter.getGroups())) {
					ToastUtil.show(activity, R.string.already_exists);
				} else {
					dialog.dismiss();
					AddSelectPrivacyActivity.start(activity, newGroupName);
				}
			}
		});
		// Any exception from showing the dialog is printed and the dialog is simply not shown.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onBottomMenuClick(View view) {
		// The selection is copied into a new list, so the actions work on the selection as it
		// stood at the click.
		List<ImageEntity> imageList = new ArrayList<>(adapter.getSelectionManager().getImages());
		// With nothing selected, every bottom button only shows a toast.
		if (imageList.isEmpty()) {
			ToastUtil.show(activity, R.string.selected_picture);
			return;
		}
		int id = view.getId();
		// Because && short-circuits, isValidClick is consulted only for the button whose id matches.
		// When it returns false, the click does nothing.
		if (id == R.id.bottom_menu_unhide && com.lb.library.ClickUtil.isValidClick()) { // unhide
			ImageActions.unhideImages(activity, imageList, new ImageActions.OnCompleteListener() {
				@Override
				public void onComplete() {
					adapter.exitSelectMode();
				}
			});
		} else if (id == R.id.bottom_menu_share && com.lb.library.ClickUtil.isValidClick()) {
			// Share gets the adapter's full image list plus the selection manager, not the copied
			// selection.
			ShareActivity.startShareForResult(activity, adapter.getImages(), adapter.getSelectionManager());
		} else if (id == R.id.bottom_menu_delete && com.lb.library.ClickUtil.isValidClick()) {
			ImageActions.confirmDelete(activity, imageList, new ImageActions.OnCompleteListener() {
				@Override
				public void onComplete() {
					adapter.exitSelectMode();
				}
			});
		} else if (id == R.id.bottom_menu_more && com.lb.library.ClickUtil.isValidClick()) {
			new UpwardListPopupWindow(activity, this).show(view);
		}
	}

	private void setSelectAllState(boolean select) {
		selectAllView.setSelected(select);
	}

	private void resetSelection() {
		selectCountText.setText(activity.getString(R.string.share_selected_count, 0));
		selectAllView.setSelected(false);
	}

	private void setupLayoutManager() {
		layoutManager = new GridLayoutManager(activity, AppPreferences.getInstance().getImageColumn());
		recyclerView.setLayoutManager(layoutManager);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Headers and folder rows fill the whole row; each photo takes one cell. With 3
				// columns a header spans 3 and a photo spans 1.
				return adapter.isHeader(position) || adapter.isFolderPosition(position) ? layoutManager.getSpanCount() : 1;
			}
		});
	}

	@Override
	protected Object loadDataInBackground() {
		SavedState state = new SavedState();
		state.images = HiddenImageDao.getInstance().queryVisible(true);
		GalleryGroupUtils.sortImages(state.images);
		state.groups = GalleryGroupUtils.loadAlbumGroups();
		return state;
	}

	@Override
	protected void onLoaded(Object object) {
		SavedState state = (SavedState) object;
		adapter.setData(state.groups, state.images);
		// The empty view is set after the data, so the recycler can judge emptiness against the
		// new list.
		recyclerView.setEmptyView(emptyView);
	}

	@Override
	public void onChanged() {
		// Called by the selection manager when selection changes, so the adapter redraws check
		// marks.
		adapter.refreshCheckState();
	}

	@Override
	public void onRename(GroupEntity entity) {
		// The album's images are read when the dialog opens, not when it is confirmed.
		List<ImageEntity> images = HiddenImageDao.getInstance().queryByAlbum(entity.getBucketName());
		EditDialog dialog = new EditDialog(activity, 1, new EditDialog.EditListener() {
			@Override
			public void onConfirm(EditDialog dialog, String newGroupName) {
				String trimGroupName = newGroupName.trim();
				if (TextUtils.isEmpty(trimGroupName)) {
					ToastUtil.show(activity, R.string.new_folder_name);
				} else if (GalleryGroupUtils.containsGroupName(trimGroupName, adapter.getGroups())) {
					ToastUtil.show(activity, R.string.already_exists);
				} else {
					dialog.dismiss();
					// The album is renamed only if the store accepts the new name; the Launcher
					// post then makes onAlbumChange reload the page.
					if (HiddenImageDao.getInstance().setAlbum(images, newGroupName)) {
						ImageDbManager.getInstance().renameHiddenAlbum(entity.getBucketName(), newGroupName);
						MainThreadBus.getInstance().post(Launcher.create());
					}
				}
			}

			@Override
			public void bindInput(EditText editText) {
				editText.setText(entity.getBucketName());
				editText.setSelectAllOnFocus(true);
				editText.setHint(R.string.new_folder_name);
				editText.setHighlightColor(activity.getResources().getColor(R.color.edit_text_hight_hint));
				KeyboardUtil.showSoftInput(editText, activity);
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCountChanged(int selectedCount) {
		selectCountText.setText(activity.getString(R.string.share_selected_count, selectedCount));
		// Select-all turns on only when every image is selected, for example 4 selected of 4
		// images; 3 of 4 turns it off.
		setSelectAllState(selectedCount == adapter.getImages().size());
	}

	@Override
	public void onModeChanged(boolean selectMode) {
		((MainActivity) activity).switchSelectionMode(selectMode);
		resetSelection();
	}

	@Override
	public void onUnencrypt(GroupEntity entity) {
		List<ImageEntity> images = HiddenImageDao.getInstance().queryByAlbum(entity.getBucketName());
		UnhideConfirmDialog dialog = new UnhideConfirmDialog(activity, entity.getBucketName(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener means the page does not leave selection mode afterwards; any
				// refresh comes from bus events.
				ImageActions.unhideImages(activity, images, null);
			}
		});
		dialog.show();
	}

	@Override
	public void onDelete(GroupEntity entity) {
		List<ImageEntity> images = HiddenImageDao.getInstance().queryByAlbum(entity.getBucketName());
		// Same as onUnencrypt: the whole album is queried by bucket name and deletion is confirmed
		// with no completion callback.
		ImageActions.confirmDelete(activity, images, null);
	}

	@Override
	public void attach(ViewGroup container) {
		super.attach(container);
		// Registered after the base attach and unregistered before the base detach, so subscribers
		// only run while the page is shown.
		MainThreadBus.getInstance().register(this);
	}

	@Override
	public void detach() {
		MainThreadBus.getInstance().unregister(this);
		super.detach();
	}

	@Override
	public List<PopupItem> getSelectMenus() {
		List<ImageEntity> selectList = adapter.getSelectionManager().getImages();
		List<PopupItem> dataList = new ArrayList<>();
		PopupItem privacy = PopupItem.ofRes(R.string.set_up_photos);
		// Setting a photo as an image is offered only for a single selection with no visible image
		// in it; otherwise the item is shown disabled.
		if (selectList.size() > 1 || GalleryGroupUtils.hasVisibleImage(selectList)) {
			privacy.setEnabled(false);
		}
		dataList.add(privacy);
		dataList.add(PopupItem.ofRes(R.string.move_to_folder));
		return dataList;
	}

	@com.squareup.otto.Subscribe
	public void onAlbumChange(Launcher event) {
		// Posted after a rename, among other places, so the folder list and photos are loaded
		// again.
		loadData();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.close_security_tip) {
			// Clearing the flag keeps pages built later from showing the tip; the stored count
			// records how many times it was closed.
			DefaultValues.FLAG_FOUR = false;
			int closeTip = AppPreferences.getInstance().getCloseTip();
			AppPreferences.getInstance().setCloseTip(closeTip + 1);

			securityTipLayout.setVisibility(View.GONE);
		} else if (id == R.id.set_security_tip_layout) {
			SetPasswordActivity.start(activity);
		} else if (id == R.id.select_back) { // back
			if (adapter.getSelectionManager().isSelectionMode()) {
				adapter.exitSelectMode();
			}
		} else if (id == R.id.select_all) { // select or unselect all
			// The view's selected state is the current select-all state, so a click flips it:
			// selected means deselect all.
			adapter.setSelectionMode(!view.isSelected());
		} else {
			// Every other registered click comes from the bottom bar.
			onBottomMenuClick(view);
		}
	}

	@com.squareup.otto.Subscribe
	public void onConfigChange(ConfigHolder event) {
		// This resizes the adapter's layout manager to 5 columns in landscape and 3 in portrait,
		// and closes any open album menu.
		GridLayoutManager layoutManager = adapter.getGridLayoutManager();
		if (layoutManager != null) {
			layoutManager.setSpanCount(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3);
		}
		adapter.dismissAlbumMenu();
	}

	@com.squareup.otto.Subscribe
	public void onDataChange(PositionedImage event) {
		loadData();
	}

	@com.squareup.otto.Subscribe
	public void onDataChange(Flags event) {
		loadData();
	}

	@com.squareup.otto.Subscribe
	public void onPrivacySortChange(Resolver event) {
		loadData();
	}

	@com.squareup.otto.Subscribe
	public void onSecruitySetFinish(Sorter secruitySetFinish) {
		// Guarded because the tip layout exists only when the flag was on at construction.
		if (securityTipLayout != null) {
			securityTipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public List<PopupItem> getOptionMenus() {
		List<PopupItem> dataList = new ArrayList<>();
		dataList.add(PopupItem.ofRes(R.string.camera));
		dataList.add(PopupItem.ofRes(R.string.new_privacy_folder));
		dataList.add(PopupItem.ofRes(R.string.select));
		// Sorting is offered only when there are at least two images.
		if (!adapter.getImages().isEmpty() && adapter.getImages().size() > 1) {
			dataList.add(PopupItem.ofArrow(R.string.sort_by));
		}
		dataList.add(PopupItem.ofRes(R.string.collage));
		dataList.add(PopupItem.ofRes(R.string.play_slide_show));
		dataList.add(PopupItem.ofRes(R.string.security_settings));
		dataList.add(PopupItem.ofRes(R.string.trash));
		dataList.add(PopupItem.ofRes(R.string.setting));
		return dataList;
	}

	@Override
	public List<PopupItem> getExtraMenus() {
		return PopupItemFactory.getSortItems();
	}

	@Override
	public boolean isSelectMode() {
		// Null-safe, unlike the other selection checks, so it can be asked before the adapter and
		// its selection manager exist.
		return adapter != null && adapter.getSelectionManager() != null && adapter.getSelectionManager().isSelectionMode();
	}

	@Override
	public void onItemSelected(PopupItem item, View target) {
		// Branches that return keep selection mode; the empty-list toasts and the two selection
		// actions fall through to exitSelectMode at the end.
		if (item.getId() == R.string.new_privacy_folder) {
			if (adapter.getImages().size() != 0) {
				showNewAlbumDialog();
				return;
			} else {
				ToastUtil.show(activity, R.string.not_play_slide);
			}
		} else if (item.getId() == R.string.select) {
			if (adapter.getImages().size() != 0) {
				adapter.enterSelectMode();
				int firstVisiablePosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisiablePosition = layoutManager.findLastVisibleItemPosition();
				int folderPosition = adapter.getGroupItemCount();
				// scroll to the first photo when it lies in the lower half of the visible range
				if (folderPosition - firstVisiablePosition > lastVisiablePosition - folderPosition) {
					recyclerView.smoothScrollToPosition(folderPosition);
				}
				return;
			} else {
				ToastUtil.show(activity, R.string.not_play_slide);
			}
		} else if (item.getId() == R.string.sort_by) {
			ViewOptionsPopupWindow moreMenu = new ViewOptionsPopupWindow(activity, this);
			moreMenu.show(target);
			return;
		} else if (item.getId() == R.string.sort_by_album) {
			// Choosing the current sort type does nothing; a new type is saved and Resolver makes
			// onPrivacySortChange reload and re-sort.
			if (AppPreferences.getInstance().getPrivateSortType() == DefaultValues.TYPE_FIRST) {
				return;
			}
			AppPreferences.getInstance().setPrivateSortType(DefaultValues.TYPE_FIRST);

			MainThreadBus.getInstance().post(Resolver.create());
			return;
		} else if (item.getId() == R.string.sort_by_privacy_time) {
			if (AppPreferences.getInstance().getPrivateSortType() == DefaultValues.TYPE_SECOND) {
				return;
			}
			AppPreferences.getInstance().setPrivateSortType(DefaultValues.TYPE_SECOND);

			MainThreadBus.getInstance().post(Resolver.create());
			return;
		} else if (item.getId() == R.string.play_slide_show) {
			if (adapter.getImages().size() != 0) {
				PhotoPreviewActivity.openSlideshow(activity, adapter.getImages(), null);
				return;
			} else {
				ToastUtil.show(activity, R.string.not_play_slide);
			}
		} else if (item.getId() == R.string.set_up_photos) {
			List<ImageEntity> selectList = new ArrayList<>(adapter.getSelectionManager().getImages());
			// Uses the first selected image; the menu enables this item only for a single
			// selection.
			ImageActions.setImageAs(activity, selectList.get(0)); // 设置图片
		} else if (item.getId() == R.string.move_to_folder) {
			ArrayList<ImageEntity> imageList = new ArrayList<>(adapter.getSelectionManager().getImages());
			MoveToPrivacyAlbumActivity.start(activity, imageList);
		} else {
			// Unknown items return here, so they leave selection mode untouched.
			return;
		}
		adapter.exitSelectMode();
	}

	/**
	 * Carries the background load result to onLoaded, which casts the Object back.
	 */
	static class SavedState {
		List<ImageEntity> images;
		List<GroupEntity> groups;
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only to leave selection mode; returning false lets the host handle it.
		if (adapter.getSelectionManager().isSelectionMode()) { // 已选图模式，退出选图
			adapter.exitSelectMode();
			return true;
		}
		return false;
	}
}
