/*
 * Shows a list of media items one page at a time in a full-screen pager, with a toolbar for date,
 * time and location, a bottom action bar, an overflow popup and a slideshow mode. The start
 * methods put the list and an optional selection object into TempDataStore and pass the start item
 * and flags as intent extras. loadPreviewData takes these back, builds the adapter and picks the
 * start mode. currentPosition tracks the pager page and is re-synced by getCurrentImage, which the
 * menus, actions and info refresh all read. Bus handlers insert into or remove from imageList and
 * then refresh the pager, while touch and focus changes drive one timer that hides the controls
 * and one that starts an automatic slideshow.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.otto.Subscribe;
import app.gallery.adapter.PreviewAdapter;
import app.gallery.event.AlbumImageList;
import app.gallery.event.ImageList;
import app.gallery.event.IndexHolder;
import app.gallery.event.Launcher;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.SelectedImageList;
import app.gallery.event.Stub;
import app.gallery.event.Token;
import app.hide.db.HiddenImageDao;
import app.gallery.data.MediaScanner;
import app.gallery.dialog.EditDialog;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.PopupItem;
import app.gallery.menu.UpwardListPopupWindow;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.core.DateFormatter;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.core.StorageUtils;
import app.core.TempDataStore;
import app.core.ViewUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.springanimation.SpringAnimationManager;
import com.prisario.gallery.view.SlideUpLayout;
import com.prisario.gallery.view.SlideView;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import com.lb.library.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Implements OnClickListener for the favorite action view in the toolbar menu and
 * OnItemSelectedListener for the UpwardListPopupWindow created in onStartClick, which gets this
 * activity as its listener.
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, BaseListPopupWindow.OnItemSelectedListener {
    /**
     * Main-looper handler used only for the auto-slideshow runnable; the hide runnable is posted
     * on toolbarLayout instead, so each timer is cancelled on its own object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * List backing the adapter, changed in place by the bus handlers so the adapter sees the same
     * instance; loadPreviewData replaces it with whatever TempDataStore holds.
     */
    private ArrayList<ImageEntity> imageList = new ArrayList<>();
    private PreviewAdapter adapter;
    private ViewPager2 viewPager;
    private ViewGroup bottomBar;
    private TextView dateView;
    private TextView timeView;
    private TextView addressView;
    /**
     * Index of the visible page: set by onPageSelected, clamped by getCurrentImage and shifted
     * when items are inserted before it.
     */
    private int currentPosition;
    /**
     * Taken from the is_slide extra; when true the slideshow starts right after loading and the
     * screen is kept on.
     */
    private boolean isSlide;
    private GroupEntity groupEntity;
    /**
     * Set when the launching group has id 2; onDataInsert then accepts every inserted batch
     * whatever its group.
     */
    private boolean updateVideo;
    /**
     * Chooses between the remove-from-folder and add-to-folder popup entries for hidden items.
     */
    private boolean isPrivacyFolder;
    /**
     * True when the first list item is hidden. It swaps the hide button for the unhide one, sends
     * details to the privacy screen and makes Token and Stub events act.
     */
    private boolean isPrivate;
    /**
     * Non-null only after startWithSelector. While it is set, showControls and hideControls do
     * nothing, the select menu is inflated and no auto slideshow is scheduled.
     */
    private ImageSelection pictureSelector;
    /**
     * Last action view that toggled a favorite; its animation is cleared when the menu is rebuilt.
     */
    private View favoriteView;
    /**
     * Overlay that plays the slideshow; stopSlideshow reads its current image to move the pager
     * back to it.
     */
    private SlideView slideView;

    /**
     * True between startSlideshow and stopSlideshow; back press, touches and focus changes check
     * it.
     */
    private boolean inSlideshow;
    /**
     * Set when the auto runnable starts a show or when any show is stopped, after which the auto
     * runnable no longer starts one.
     */
    private boolean slideshowPlayed;

    // Auto-hide controls after 5 seconds
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // The toolbar check makes the runnable do nothing once the controls are already
            // hidden.
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            }
        }
    };
    /**
     * Upper bound in milliseconds for the auto-slideshow delay; setupKeepScreenOn may replace it
     * with the system screen-off timeout.
     */
    private int screenTimeout = 15000;

    /**
     * Starts the slideshow at most once; slideshowPlayed turns later posts into no-ops.
     */
    private final Runnable autoSlideshowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!slideshowPlayed) {
                startSlideshow();
                slideshowPlayed = true;
            }
        }
    };

    /**
     * Called after a toggle in onClick and each time the menu is prepared, so the icon tracks the
     * entity's current flag.
     */
    private void updateFavoriteIcon(View view, ImageEntity image) {
        ImageView icon = view.findViewById(R.id.favorite_icon);
        if (icon != null) {
            // The filled icon follows isFavorite(). Nothing happens when the view has no
            // favorite_icon child.
            icon.setImageResource(image.isFavorite() ? R.drawable.vector_favorite_select : R.drawable.vector_favorite);
        }
    }

    /**
     * Refreshes the toolbar texts and bottom buttons for the current page, then asks for the
     * options menu to be rebuilt for that item. It does nothing when the list is empty.
     */
    private void updateInfo() {

        if (this.imageList.size() != 0) {
            //获取当前图片
            ImageEntity e = this.getCurrentImage();

            long date = e.getDateTaken();
            // A date of 0 clears both texts instead of being formatted.
            if (date != 0) {
                dateView.setText(DateFormatter.formatDate(e.getDateTaken()));
                timeView.setText(DateFormatter.formatTime(e.getDateTaken()));
            } else {
                dateView.setText("");
                timeView.setText("");
            }

            // An empty location clears the address so the previous page's text does not remain.
            if (!TextUtils.isEmpty(e.getLocationText())) {
                addressView.setText(e.getLocationText());
            } else {
                addressView.setText("");
            }

            // Cut is shown only for items that are neither image type nor hidden. Edit is hidden
            // for non-images and GIFs.
            bottomBar.findViewById(R.id.preview_cut).setVisibility(!(e.isImageType() || e.isHidden()) ? View.VISIBLE : View.GONE);
            bottomBar.findViewById(R.id.preview_edit).setVisibility(!e.isImageType() || StorageUtils.isGif(e.getFilePath()) ? View.GONE : View.VISIBLE);

            // Triggers onPrepareOptionsMenu, which rebuilds rotate, favorite and select entries
            // for the new current item.
            invalidateOptionsMenu();
        }
    }

    /**
     * Clears FLAG_FULLSCREEN so the status bar returns together with the controls.
     */
    private void exitFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * Does nothing while a selection object is set, so in that mode the bars never hide.
     */
    private void hideControls() {
        if (pictureSelector == null) {
            toolbarLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            enterFullScreen();
        }
    }

    /**
     * Reads the list handed over by a start method and sets up the pager. It must run after
     * onViewCreated has found viewPager, slideView and bottomBar, since it uses all of them. A
     * missing or empty list ends the activity at once.
     */
    private void loadPreviewData() {
        ArrayList<ImageEntity> data = (ArrayList<ImageEntity>) TempDataStore.take("preview_data", false);
        this.imageList = data;
        if (data == null || data.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        // Only startWithSelector stores a selector here; the other start methods store null
        // explicitly so no earlier selector is picked up.
        this.pictureSelector = (ImageSelection) TempDataStore.take("picture_selector", false);
        this.groupEntity = this.getIntent().getParcelableExtra("group_entity");
        this.isSlide = this.getIntent().getBooleanExtra("is_slide", false);
        this.updateVideo = this.getIntent().getBooleanExtra("updata_video", false);
        this.isPrivacyFolder = this.getIntent().getBooleanExtra("is_privacy_folder", false);

        // The start item is found with indexOf, which uses ImageEntity equality; with no extra, as
        // from the slideshow starters, currentPosition stays 0.
        ImageEntity e = this.getIntent().getParcelableExtra("preview_position");
        if (e != null) {
            this.currentPosition = this.imageList.indexOf(e);
        }

        // Runs before any slideshow or auto scheduling, so screenTimeout is already read when
        // scheduleAutoSlideshow caps its delay.
        setupKeepScreenOn();

        this.adapter = new PreviewAdapter(this, this.imageList);
        this.viewPager.setAdapter(this.adapter);
        // false jumps to the start page without a scroll animation.
        this.viewPager.setCurrentItem(this.currentPosition, false);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int currentPosition) {

                // Sends RESET to the page being left, using the old currentPosition; it has to run
                // before the field is overwritten on the next line.
                adapter.notifyItemChanged(PhotoPreviewActivity.this.currentPosition, "RESET");

                //切换图片的时候下标也要切换
                PhotoPreviewActivity.this.currentPosition = currentPosition;

                //切换过后需要刷新顶部的信息
                PhotoPreviewActivity.this.updateInfo();
            }
        });
        // Privacy mode is decided from the first item alone: if it is hidden, the unhide button
        // replaces the hide button for the whole session.
        if (this.imageList != null && this.imageList.size() > 0 && this.imageList.get(0).isHidden()) {
            this.findViewById(R.id.preview_encrypt).setVisibility(View.GONE);
            this.findViewById(R.id.preview_decode).setVisibility(View.VISIBLE);
            this.isPrivate = true;
        }
        // Three start modes: slideshow, selection mode with only the toolbar shown, or normal mode
        // with controls that later auto-hide.
        if (isSlide) {
            startSlideshow();
        } else if (pictureSelector != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            showControls();
        }
        updateInfo();
    }

    /**
     * Used by onDataInsert to test whether an inserted batch belongs to the group this screen was
     * opened for.
     */
    private boolean isSameGroup(List<ImageEntity> list) {
        boolean flag;

        GroupEntity iter = this.groupEntity;
        if (iter == null) {
            flag = true;
        } else if (list.size() > 0) {
            ImageEntity image = list.get(0);
            // A group matches when StorageUtils.getParentHash of its path equals getBucketId()
            // of the first image. A null group always matches, and an empty list never matches a
            // non-null group.
            if (StorageUtils.getParentHash(iter.getPath()) != image.getBucketId()) {
                flag = false;
            } else {
                flag = true;
            }
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * Normal entry point; passes isPrivate false, so hidden items offer add_to_folder in the
     * popup.
     */
    public static void start(BaseActivity activity, List<ImageEntity> list, int position, GroupEntity entity) {
        PhotoPreviewActivity.startPreview(activity, list, position, entity, false);
    }

    /**
     * Negative positions become 0, and a position past the end sends no start item, leaving the
     * pager at 0. Example: with 5 items, -3 starts at item 0 and 7 sends no extra. The list is
     * copied into a new ArrayList before it is stored, and the selector slot is cleared.
     */
    public static void startPreview(BaseActivity activity, List<ImageEntity> list, int position, GroupEntity entity, boolean isPrivate) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", entity);
        if (position < 0) {
            position = 0;
        }
        if (list.size() > position) {
            intent.putExtra("preview_position", list.get(position));
        }
        // Group id 2 turns on updateVideo in the new screen.
        if (entity != null && entity.getId() == 2) {
            intent.putExtra("updata_video", true);
        }
        intent.putExtra("is_privacy_folder", isPrivate);
        TempDataStore.put("preview_data", new ArrayList<>(list));
        TempDataStore.put("picture_selector", null);

        activity.startActivity(intent);
    }

    /**
     * Selection-mode entry point. The caller's list is stored without copying, and no group extra
     * is passed, so isSameGroup treats every insert as matching.
     */
    public static void startWithSelector(Context activity, List<ImageEntity> list, ImageSelection pictureSelector, int position) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        TempDataStore.put("preview_data", list);
        TempDataStore.put("picture_selector", pictureSelector);
        if (position < 0) {
            position = 0;
        }
        if (list.size() > position) {
            intent.putExtra("preview_position", list.get(position));
        }
        activity.startActivity(intent);
    }

    /**
     * 打开幻灯片播放器
     *
     * @param group 幻灯片的相册
     */
    public static void openSlideshow(Context context, List<ImageEntity> images, GroupEntity group) {
        // Delegates with isPrivacyFolder false.
        startSlideshowInFolder(context, images, group, false);
    }

    /**
     * No start item is passed, so the slideshow begins at index 0.
     */
    public static void startSlideshowInFolder(Context context, List<ImageEntity> images, GroupEntity group, boolean isPrivacyFolder) {
        final Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("group_entity", group);
        intent.putExtra("is_slide", true);
        intent.putExtra("is_privacy_folder", isPrivacyFolder);
        TempDataStore.put("preview_data", new ArrayList<>(images));
        TempDataStore.put("picture_selector", null);
        context.startActivity(intent);
    }


    /**
     * Reads the pager's item, clamps it into the list range and writes it back to currentPosition.
     * Example: with 3 items and the pager at 5, currentPosition becomes 2 and the third item is
     * returned. The final fallback reads index 0, so callers need a non-empty list.
     */
    private ImageEntity getCurrentImage() {
        this.currentPosition = this.viewPager.getCurrentItem();
        int position = this.currentPosition;
        if (position < 0) {
            this.currentPosition = 0;
        } else if (position >= this.imageList.size()) {
            this.currentPosition = this.imageList.size() - 1;
        }
        if (this.currentPosition >= 0 && this.currentPosition < this.imageList.size()) {
            return this.imageList.get(this.currentPosition);
        }
        return this.imageList.get(0);
    }

    /**
     * Opens a rename dialog for the current item, prefilled with its file name without extension
     * and fully selected on focus.
     */
    private void showRenameDialog() {
        final ImageEntity e = this.getCurrentImage();

        EditDialog dialog = new EditDialog(this, 2,
                new EditDialog.EditListener() {
                    @Override
                    public void bindInput(EditText input) {
                        input.setText(FileUtil.getNameWithoutExtension(e.getFilePath()));
                        if (e.isImageType()) {
                            input.setHint(R.string.new_picture_name);
                        } else {
                            input.setHint(R.string.new_video_name);
                        }
                        input.setSelectAllOnFocus(true);
                        input.setHighlightColor(PhotoPreviewActivity.this.getResources().getColor(R.color.edit_text_hight_hint));
                        KeyboardUtil.showSoftInput(input, PhotoPreviewActivity.this);
                    }

                    @Override
                    public void onConfirm(EditDialog dialog, String filename) {
                        // A blank or whitespace-only name shows a toast and leaves the dialog
                        // open.
                        if (TextUtils.isEmpty(filename.trim())) {
                            Activity context = PhotoPreviewActivity.this;
                            ToastUtil.show(context, context.getString(R.string.rename_not_empty));
                        } else if (ImageActions.renameImage(PhotoPreviewActivity.this, e, filename, new ImageActions.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                updateInfo();
                            }
                        })) {
                            dialog.dismiss();
                        }
                    }
                });

        // Any exception from show() is printed and dropped, so a failed show leaves the screen
        // running without a dialog.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets FLAG_FULLSCREEN so the status bar hides with the controls.
     */
    private void enterFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * When auto slideshow is on or this launch is a slideshow, keeps the screen on and reads the
     * system screen-off timeout into screenTimeout. If the setting is missing, the 15000 ms
     * default stays.
     */
    private void setupKeepScreenOn() {
        if (AppPreferences.getInstance().isAutoSlide() || isSlide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Get current screen timeout
            try {
                screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows both bars, restarts the hide timer and leaves full screen; in selection mode it does
     * nothing.
     */
    private void showControls() {
        if (pictureSelector == null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            scheduleHideControls();
            exitFullScreen();
        }
    }

    /**
     * Removing before posting leaves one pending hide, so each call pushes the hide 5 seconds past
     * the latest call.
     */
    private void scheduleHideControls() {
        toolbarLayout.removeCallbacks(hideControlsRunnable);
        toolbarLayout.postDelayed(hideControlsRunnable, 5000); // 5 seconds
    }

    /**
     * Hands the slide view a copy of the list, starting at currentPosition, so later changes to
     * imageList do not alter the running show. It hides both bars and cancels both timers, so
     * neither hides controls nor restarts the show while it plays.
     */
    private void startSlideshow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ArrayList<ImageEntity> slideshowList = new ArrayList<>(imageList);
        inSlideshow = true;
        slideView.setImages(slideshowList, currentPosition);
        slideView.start();
        toolbarLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        toolbarLayout.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(autoSlideshowRunnable);
    }

    private void scheduleAutoSlideshow() {
        if (AppPreferences.getInstance().isAutoSlide() && pictureSelector == null) {
            handler.removeCallbacks(autoSlideshowRunnable);
            // Example: with a 30-second default and the 15000 ms timeout, the delay becomes 15000
            // ms.
            int delay = DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS * 1000;
            // The delay never exceeds screenTimeout, which stays 15000 ms unless setupKeepScreenOn
            // read the system SCREEN_OFF_TIMEOUT.
            if (delay > screenTimeout) {
                delay = screenTimeout;
            }
            handler.postDelayed(autoSlideshowRunnable, delay);
        }
    }

    /**
     * Hiding happens only while the window has focus; showing has no such check.
     */
    public void toggleControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch restarts the hide timer, and outside a slideshow also the auto-slideshow timer.
        scheduleHideControls();
        if (!inSlideshow) {
            scheduleAutoSlideshow();
        }
        // Exceptions thrown while dispatching are swallowed and the touch is reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears keep-screen-on and moves the pager to the image the slide view stopped on. The slide
     * view is stopped and the controls shown 300 ms later, after the pager has its page. It also
     * marks the auto slideshow as used.
     */
    public void stopSlideshow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inSlideshow = false;
        currentPosition = imageList.indexOf(slideView.getCurrentImage());
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideView.stop();
                showControls();
            }
        }, 300);
        slideshowPlayed = true;
    }

    /**
     * Adds a custom date, time and location view to the toolbar, finds the slide view, pager and
     * bottom bar, and wires slide-up to the details screen. loadPreviewData stays last because it
     * uses those views.
     */
    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        WindowUtil.apply(this);
        toolbarLayout.setup(this, "", R.drawable.vector_back_white, R.drawable.vector_menu_white);
        // Inflated without a parent; the Toolbar params below make it fill the toolbar and center
        // it vertically.
        View top = getLayoutInflater().inflate(R.layout.layout_preview_top, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        dateView = top.findViewById(R.id.preview_date);
        timeView = top.findViewById(R.id.preview_time);
        addressView = top.findViewById(R.id.preview_addr);

        toolbarLayout.addCustomView(top, params);

        slideView = findViewById(R.id.preview_slideView);
        viewPager = (ViewPager2) findViewById(R.id.preview_view_pager);

        SlideUpLayout upLayout = (SlideUpLayout) findViewById(R.id.preview_slide_up_layout);
        // Swiping up opens details for the current item: the privacy detail screen in private
        // mode, otherwise the detail screen with a one-item list.
        upLayout.setOnSlideUpListener(new SlideUpLayout.OnSlideUpListener() {
            @Override
            public void onSlideUp() {

                if (isPrivate) {
                    DetailPrivacyActivity.startPrivacyDetail(PhotoPreviewActivity.this, getCurrentImage());
                } else {
                    List<ImageEntity> list = new ArrayList<>();
                    list.add(getCurrentImage());
                    DetailActivity.startPreview(PhotoPreviewActivity.this, list);
                }
            }
        });

        bottomBar = findViewById(R.id.bottombar_layotu);

        loadPreviewData();
    }

    /**
     * Builds the overflow entries for the current item. Example: a hidden image opened from a
     * privacy folder gets collage, slide show, set up and remove from folder, four entries.
     */
    @Override
    public List<PopupItem> getBottomMenuItems() {

        ImageEntity image = getCurrentImage();

        List<PopupItem> list = new ArrayList<>();

        // Hidden items get the folder entry instead of "add to album" and "rename". Collage and
        // set-up stay listed but are disabled for non-images.
        if (!image.isHidden()) {
            list.add(PopupItem.ofRes(R.string.main_add_to_album));
        }

        PopupItem collage = PopupItem.ofRes(R.string.collage);
        if (!image.isImageType()) {
            collage.setEnabled(false);
        }
        list.add(collage);

        list.add(PopupItem.ofRes(R.string.play_slide_show));

        if (!image.isHidden()) {
            list.add(PopupItem.ofRes(R.string.main_rename));
        }

        PopupItem setting = PopupItem.ofRes(R.string.set_up_photos);
        if (!image.isImageType()) {
            setting.setEnabled(false);
        }
        list.add(setting);


        if (image.isHidden()) {
            list.add(PopupItem.ofRes(isPrivacyFolder ? R.string.remove_from_folder : R.string.add_to_folder));
        }


        return list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Requests 2 and 3 need RESULT_OK, request 1 needs any result, and request 4 needs
        // result code 4. Each of these schedules a media rescan.
        if (((requestCode == 3 || requestCode == 2) && resultCode == RESULT_OK)
                || requestCode == 1 || (requestCode == 4 && resultCode == 4)) {
            MediaScanner.getInstance().scheduleScan();
        }
    }

    /**
     * The first back press only ends a running slideshow; the next one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (inSlideshow) {
            stopSlideshow();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Token events close the screen only in private mode.
     */
    @Subscribe
    public void onCancelLock(Token token) {
        if (isPrivate) {
            finish();
        }
    }

    /**
     * Handles the favorite action view. The spring animation is skipped when the group id is 5,
     * and updateFavoriteIcon reads the flag after toggleFavorite has run.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_favorite) {
            this.favoriteView = view;
            ImageEntity e = this.getCurrentImage();

            //动画
            if (groupEntity == null || groupEntity.getId() != 5)
                SpringAnimationManager.getInstance().animate(view);

            ImageActions.toggleFavorite(this, e);

            updateFavoriteIcon(view, e);
        }
    }

    /**
     * Reacts to index-coded change events. Index 3 only refreshes the adapter. Indices 6, 7, 8 and
     * 10, index 4 with a group, and index 1 in group 5 all handle the current page, and an empty
     * list closes the screen. Index 5 with no group inserts the event's image.
     */
    @Subscribe
    public void onDataChange(PositionedImage event) {

        //数据更新
        if (event.index == 3) {
            this.adapter.notifyDataSetChanged();
        }
        if ((event.index == 8 || event.index == 10 || event.index == 7 || event.index == 6 || (event.index == 4 && this.groupEntity != null))
                || (event.index == 1 && (this.groupEntity != null && this.groupEntity.getId() == 5))) {
            // Index 4 removes the current item only in groups other than 1, 2, 5 and 6; the other
            // indices that reach here always remove it. Example: index 4 in group 3 removes, in
            // group 2 it only refreshes.
            if (event.index != 4 || (this.groupEntity.getId() != 5 && this.groupEntity.getId() != 1 && this.groupEntity.getId() != 6 && this.groupEntity.getId() != 2)) {
                this.imageList.remove(this.viewPager.getCurrentItem());
            }
            if (this.imageList.size() == 0) {
                //关闭
                AndroidUtil.end(this);
                return;
            }

            if (this.currentPosition > 0) {
                this.viewPager.setCurrentItem(this.currentPosition, false);
            }

            this.adapter.notifyDataSetChanged();
            this.updateInfo();
        }

        ImageEntity image = event.getImage();

        //添加了单张图片
        if (event.index == 5 && this.groupEntity == null && image != null) {
            // currentPosition is clamped into 0..size so add() accepts it. The image is inserted
            // before the shown item and the position is then incremented. Example: with 4 items at
            // page 2, the image lands at 2, the shown item moves to 3 and the pager goes to 3.
            if (this.currentPosition < 0) {
                this.currentPosition = 0;
            }
            if (this.currentPosition > this.imageList.size()) {
                this.currentPosition = this.imageList.size();
            }
            this.imageList.add(this.currentPosition, image);
            this.currentPosition++;
            this.adapter.notifyDataSetChanged();

            this.viewPager.setCurrentItem(this.currentPosition);
        }
    }

    /**
     * Removes every item of the event list by equality and closes the screen if none are left.
     * Otherwise it keeps the pager at currentPosition when that is above 0 and refreshes.
     */
    @Subscribe
    public void onDataDelete(ImageList event) {
        final List<ImageEntity> removeList = event.getImages();

        ArrayList<ImageEntity> list = this.imageList;
        if (list != null) {
            //删除图片
            list.removeAll(removeList);

            if (imageList.size() == 0) {
                //关闭
                AndroidUtil.end(this);
                return;
            }

            if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition, false);
            }
            adapter.notifyDataSetChanged();

            updateInfo();
        }
    }

    /**
     * Prepends a batch when it matches the group by parent hash outside private mode, when
     * updateVideo is set, or when its first item's bucket id equals the group's.
     */
    @Subscribe
    public void onDataInsert(AlbumImageList event) {

        boolean sameBucket = this.groupEntity != null && !event.getImages().isEmpty() && event.getImages().get(0).getBucketId() == this.groupEntity.getBucketId();

        if ((this.isSameGroup(event.getImages()) && !this.isPrivate) || this.updateVideo || sameBucket) {
            if (this.imageList != null) {
                // 添加操作, 填入图片

                this.imageList.addAll(0, event.getImages());

                // Shifting by the batch size keeps the same item shown. Example: at page 3,
                // inserting 2 images moves currentPosition to 5.
                this.currentPosition += event.getImages().size();

                this.adapter.notifyDataSetChanged();

                this.viewPager.setCurrentItem(this.currentPosition);
            }
        }

    }

    /**
     * Cancels both timers so neither runs after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        toolbarLayout.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(autoSlideshowRunnable);
        super.onDestroy();
    }

    /**
     * Stub events call checkLock only in private mode.
     */
    @Subscribe
    public void onLockPrivate(Stub stub) {
        if (isPrivate) {
            checkLock();
        }
    }

    /**
     * Applies a toolbar menu item to the current item; the superclass always sees the item as
     * well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ImageEntity e = getCurrentImage();
        int action = item.getItemId();
        // Each press rotates by a further 90 degrees.
        if (action == R.id.menu_rotate) {
            ImageActions.rotateImage(e, 90);
        } else if (action == R.id.menu_details) {

            if (isPrivate) {
                DetailPrivacyActivity.startPrivacyDetail(PhotoPreviewActivity.this, getCurrentImage());
            } else {
                List<ImageEntity> list = new ArrayList<>();
                list.add(getCurrentImage());
                DetailActivity.startPreview(PhotoPreviewActivity.this, list);
            }
        } else if (action == R.id.menu_select_all && pictureSelector != null) {
            boolean select = pictureSelector.isSelected(e);
            pictureSelector.toggle(e, !select);
            invalidateOptionsMenu();
        } else if (action == R.id.menu_favorite) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(e);
            // Toggles collection based on isFavorite(), the same flag the icon shows.
            ImageActions.setFavorite(this, list, !e.isFavorite());
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Rebuilds the menu on every call: it clears, inflates the select or normal menu, then adjusts
     * entries for the current item. Entries absent from the inflated menu are skipped by the null
     * checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (favoriteView != null) {
            // Stops any spring animation left on the last favorite view before the menu is
            // cleared.
            favoriteView.clearAnimation();
        }

        menu.clear();
        ImageEntity image = this.getCurrentImage();

        int menuRes = pictureSelector != null ? R.menu.menu_preview_select : R.menu.menu_preview_top;
        this.getMenuInflater().inflate(menuRes, menu);

        boolean flag;

        //旋转图片
        MenuItem item = menu.findItem(R.id.menu_rotate);
        if (item != null) {
            // Rotate is hidden for non-images.
            if (!image.isImageType()) {
                item.setVisible(false);
            }
        }

        //收藏
        item = menu.findItem(R.id.menu_favorite);
        if (item != null) {
            // Hidden items hide the collection action. Its action view routes clicks to onClick.
            flag = !image.isHidden();
            item.setVisible(flag);
            View icon = item.getActionView();
            if (icon != null) {
                icon.setOnClickListener(this);
                updateFavoriteIcon(icon, image);
            }
            // The title follows the same flag as the icon, switching between the remove and add
            // collection labels.
            item.setTitle(image.isFavorite() ? R.string.remove_collection : R.string.collection);
        }

        item = menu.findItem(R.id.menu_select_all);
        if (item != null) {
            if (pictureSelector != null) {
                int res = pictureSelector.isSelected(image) ? R.drawable.vector_checkbox_select : R.drawable.vector_checkbox_unselect_white;
                item.setIcon(res);
            }
        }

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Launcher events, such as the one onItemSelected posts after a folder removal, drop the
     * pager's current item; an empty list closes the screen.
     */
    @Subscribe
    public void onPrivacyChange(Launcher event) {
        if (!this.imageList.isEmpty()) {
            this.imageList.remove(this.viewPager.getCurrentItem());
        }
        if (this.imageList.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        if (this.currentPosition > 0) {
            this.viewPager.setCurrentItem(this.currentPosition, false);
        }
        this.adapter.notifyDataSetChanged();
        this.updateInfo();
    }

    /**
     * Rotates the current item by the angle carried in the event.
     */
    @Subscribe
    public void onRotateImage(IndexHolder event) {
        ImageActions.rotateImage(this.getCurrentImage(), event.value);
    }

    /**
     * Prepends the selected images and shifts currentPosition by their count, like onDataInsert
     * but with no group test.
     */
    @Subscribe
    public void onSearchInsert(SelectedImageList event) {
        if (!event.getImages().isEmpty() && this.imageList != null) {

            this.imageList.addAll(0, event.getImages());

            this.currentPosition += event.getImages().size();

            this.adapter.notifyDataSetChanged();

            this.viewPager.setCurrentItem(this.currentPosition);
        }
    }

    /**
     * Click handler for the bottom bar buttons and the slide view. Fast double clicks are dropped,
     * and an empty list shows an error and finishes.
     */
    public void onStartClick(View view) {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        if (this.imageList.isEmpty()) {
            ToastUtil.show(this, R.string.data_error);
            finish();
            return;
        }
        final ImageEntity e = this.getCurrentImage();

        if (e == null) {
            ToastUtil.show(this, R.string.data_error);
            return;
        }

        int id = view.getId();
        if (id == R.id.preview_share) {
            // Share gets the whole list plus the current item.
            ShareActivity.startShare(this, this.imageList, null, e);
        } else if (id == R.id.preview_encrypt) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(e);
            ImageActions.hideImages(this, list, null);
        } else if (id == R.id.preview_decode) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(e);
            ImageActions.unhideImages(this, list, null);
        } else if (id == R.id.preview_cut) {
            ImageActions.cutVideo(this, e);
        } else if (id == R.id.preview_edit) {
            ImageActions.editImage(this, e);
        } else if (id == R.id.preview_delete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(e);
            ImageActions.confirmDelete(this, list, null);
        } else if (id == R.id.preview_slideView) {
            stopSlideshow();
        } else if (id == R.id.preview_more) {
            // The popup gets this activity as its listener, so picks arrive in onItemSelected.
            UpwardListPopupWindow popupWindow = new UpwardListPopupWindow(this, this);
            popupWindow.show(view);
        }

    }

    /**
     * Timers run only while the window has focus: gaining focus restarts both outside a slideshow,
     * and losing it cancels both.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!inSlideshow) {
                scheduleAutoSlideshow();
                scheduleHideControls();
            }
        } else {
            toolbarLayout.removeCallbacks(hideControlsRunnable);
            handler.removeCallbacks(autoSlideshowRunnable);
        }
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
     * Applies the popup pick to the current item.
     */
    @Override
    public void onItemSelected(PopupItem item, View view) {
        ImageEntity image = getCurrentImage();
        if (item.getId() == R.string.main_add_to_album) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(image);
            MoveToAlbumActivity.startForPreview(this, list);
        } else if (item.getId() == R.string.collage) {
            ArrayList<ImageEntity> list = new ArrayList<>();
            list.add(image);
            ImageActions.makeCollage(this, list);
        } else if (item.getId() == R.string.play_slide_show) {
            startSlideshow();
        } else if (item.getId() == R.string.main_rename) {
            showRenameDialog();
        } else if (item.getId() == R.string.set_up_photos) {
            ImageActions.setImageAs(this, image);
        } else if (item.getId() == R.string.remove_from_folder) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(image);
            // On success a toast with a count of 1 is shown and a Launcher event is posted, which
            // this class's onPrivacyChange subscribes to.
            if (HiddenImageDao.getInstance().setAlbum(list, "")) {
                ToastUtil.show(this, getString(R.string.remove_from_folder_finish, 1));
                MainThreadBus.getInstance().post(Launcher.create());
            }
        } else if (item.getId() == R.string.add_to_folder) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(image);
            MoveToPrivacyAlbumActivity.start(this, list);
        }
    }
}
