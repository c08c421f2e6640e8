/*
 * Shows the settings screen and keeps its switches, value labels and gift badge in step with
 * AppPreferences and static DefaultValues fields. onViewCreated finds the views, binds one shared
 * click handler, fills the labels and, after recreation, restores the scroll position that
 * onSaveInstanceState stored as a fraction. Picking a trash time hands the activity itself to a
 * background executor; its run queries trashed images and deletes expired ones back on the UI
 * thread. The activity listens for gift-count changes from bind time until onDestroy, which also
 * posts an event if the hide-picture flag changed.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.gallery.dialog.SlideTimeDialog;
import app.gallery.dialog.TrashTimeDialog;
import app.gallery.event.MainThreadBus;
import app.gallery.event.PositionedImage;
import app.gallery.event.Provider;
import app.hide.db.HiddenImageDao;
import app.core.AppPreferences;
import app.core.DateFormatter;
import app.core.DefaultValues;
import app.core.ImageActions;
import app.core.ViewUtils;
import app.photo.gallery.core.executor.BackgroundExecutor;
import app.photo.language.LanguageManager;

import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.GiftData;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyParams;
import com.lb.library.AndroidUtil;
import com.lb.library.ClickUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener, Runnable,
        GiftData.OnGiftCountChangedListener {
    private ImageView hidePicSwitch;
    /**
     * Snapshot of DefaultValues.FLAG_ONE taken in refreshSettingViews; onDestroy compares the flag
     * against it to decide whether to post a Provider event.
     */
    private boolean initialHidePic;

    private ImageView autoSlideSwitch;
    private LinearLayout slideTimeView;
    private LinearLayout similarPicView;
    private LinearLayout autoSlideView;
    private TextView playTimeText;
    private TextView autoPlayTimeText;
    private TextView trashTimeText;
    private TextView giftCountText;
    private ScrollView settingScrollView;
    private ImageView languageOptionSwitch;


    public static void startSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
    /**
     * The badge is hidden when the count is zero and shows the number otherwise; a null view
     * (called before onViewCreated) is skipped.
     */
    private void updateGiftCount() {
        if (giftCountText != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            giftCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            giftCountText.setText(String.valueOf(count));
        }
    }

    /**
     * Zero or negative days reads as immediate deletion; 1 uses the singular string and 2 or more
     * the plural, e.g. 7 gives setting_trash_times_value filled with "7".
     */
    private String formatTrashTime(int days) {
        if (days <= 0)
            return getString(R.string.trash_time_immediately);
        return getString(days < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value,
                String.valueOf(days));
    }

    /**
     * autoPlay picks the label that receives the chosen time: autoPlayTimeText when true,
     * playTimeText when false. Only the label changes here.
     */
    private void showSlideTimeDialog(boolean autoPlay) {
        new SlideTimeDialog(this, autoPlay, new SlideTimeDialog.SlideTimeListener() {
            @Override
            public void onTimeSet(String time) {
                // Empty text, or any value with a leading zero such as "0", leaves the label
                // unchanged.
                if (TextUtils.isEmpty(time) || time.startsWith("0")) {
                    return;
                }
                if (autoPlay)
                    autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value), time));
                else
                    playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), time));
            }
        }).show();
    }

    @Override
    protected void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        toolbarLayout.setTitle(getString(R.string.setting));
        settingScrollView = findViewById(R.id.setting_scroll_view);
        similarPicView = findViewById(R.id.similar_pic_view);
        slideTimeView = findViewById(R.id.slide_time_view);
        autoSlideView = findViewById(R.id.auto_slide_view);
        hidePicSwitch = findViewById(R.id.hide_pic_switch);
        autoSlideSwitch = findViewById(R.id.auto_slide_switch);
        languageOptionSwitch = findViewById(R.id.language_option_switch);
        trashTimeText = findViewById(R.id.trash_time_text);
        playTimeText = findViewById(R.id.play_time_text);
        autoPlayTimeText = findViewById(R.id.auto_play_time_text);
        trashTimeText.setCompoundDrawables(null, null, ViewUtils.getRightDrawable(this), null);
        playTimeText.setCompoundDrawables(null, null, ViewUtils.getRightDrawable(this), null);
        autoPlayTimeText.setCompoundDrawables(null, null, ViewUtils.getRightDrawable(this), null);
        // The auto-slide time row is forced visible only when auto slide is on; otherwise it keeps
        // the layout's visibility until the switch changes it.
        if (AppPreferences.getInstance().isAutoSlide()) {
            autoSlideView.setVisibility(View.VISIBLE);
        }
        giftCountText = findViewById(R.id.setting_gift_count);
        bindClickListeners();
        refreshSettingViews();
        // The saved value is the bottom edge of the visible area over the content height, so the
        // top is recovered by subtracting the view height: with 0.5, content 2000 and view 800,
        // scrollY is 2000*0.5-800 = 200.
        if (savedInstanceState != null) {
            final float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0.0f);
            // Posted so it runs after layout, when the ScrollView and its child report real
            // heights instead of 0.
            settingScrollView.post(new Runnable() {
                @Override
                public void run() {
                    int viewHeight = settingScrollView.getHeight();
                    int scrollHeight = settingScrollView.getChildAt(0).getHeight();
                    int scrollY = (int) (scrollHeight * scrollPercent - viewHeight);
                    settingScrollView.scrollTo(0, scrollY);
                }
            });
        }
    }

    private void refreshSettingViews() {
        // Labels and the hide switch start from DefaultValues fields; the dialogs and switches
        // update them later.
        initialHidePic = DefaultValues.FLAG_ONE;
        trashTimeText.setText(formatTrashTime(DefaultValues.DEFAULT_TRASH_DAYS));
        playTimeText.setText(String.format(getString(R.string.setting_slide_time_value),
                DefaultValues.TYPE_THIRD + ""));
        autoPlayTimeText.setText(String.format(getString(R.string.setting_slide_time_value),
                DefaultValues.DEFAULT_AUTO_SLIDE_SECONDS + ""));
        hidePicSwitch.setSelected(DefaultValues.FLAG_ONE);
        autoSlideSwitch.setSelected(AppPreferences.getInstance().isAutoSlide());
        languageOptionSwitch.setSelected(AppPreferences.getInstance().isUseEnglish());
        updateGiftCount();
    }

    private void bindClickListeners() {
        findViewById(R.id.trash_time_view).setOnClickListener(this);
        similarPicView.setOnClickListener(this);
        slideTimeView.setOnClickListener(this);
        autoSlideView.setOnClickListener(this);
        hidePicSwitch.setOnClickListener(this);
        autoSlideSwitch.setOnClickListener(this);
        languageOptionSwitch.setOnClickListener(this);
        findViewById(R.id.hot_app_view).setOnClickListener(this);
        findViewById(R.id.privacy_policy_view).setOnClickListener(this);
        // Makes this activity receive refreshGiftCount callbacks.
        AppWallManager.getInstance().addListener(this);
    }


    /**
     * Called on the UI thread from run with the trashed images read from the database.
     */
    private void handleImageList(List<ImageEntity> list) {
        ImageActions.deleteExpiredTrash(this, list);
    }

    /**
     * AppWallManager callback, active between addListener in bindClickListeners and removeListener
     * in onDestroy; it only re-reads the count.
     */
    @Override
    public void refreshGiftCount() {
        updateGiftCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // ClickUtil.isValidClick gates only the branches that open dialogs; switches and screen
        // launches react to every click.
        if (id == R.id.trash_time_view && ClickUtil.isValidClick()) {
            new TrashTimeDialog(this, new TrashTimeDialog.TrashTimeListener() {
                @Override
                public void onDaysSet(int days) {
                    trashTimeText.setText(formatTrashTime(days));
                    // The activity's own run queries trashed images off the UI thread, then passes
                    // them on for expiry deletion.
                    BackgroundExecutor.getExecutor().execute(SettingActivity.this);
                }
            }).show();
        } else if (id == R.id.similar_pic_view) {
            AndroidUtil.start(this, SimilarPhotoScanActivity.class);
        } else if (id == R.id.auto_slide_view && ClickUtil.isValidClick()) {
            showSlideTimeDialog(true);
        } else if (id == R.id.slide_time_view && ClickUtil.isValidClick()) {
            showSlideTimeDialog(false);
        } else if (id == R.id.hide_pic_switch) {
            // Each switch takes the inverse of its shown state and writes only when that differs
            // from the stored value.
            boolean selected = !hidePicSwitch.isSelected();
            if (DefaultValues.FLAG_ONE != selected) {
                // Both the static flag and the preference are updated, then PositionedImage.of(0)
                // is posted on the main-thread bus.
                DefaultValues.FLAG_ONE = selected;
                AppPreferences.getInstance().setHidePic(selected);
                hidePicSwitch.setSelected(selected);
                MainThreadBus.getInstance().post(PositionedImage.of(0));
            }
        } else if (id == R.id.auto_slide_switch) {
            boolean selected = !autoSlideSwitch.isSelected();
            if (AppPreferences.getInstance().isAutoSlide() != selected) {
                AppPreferences.getInstance().setAutoSlide(selected);
                autoSlideView.setVisibility(selected ? View.VISIBLE : View.GONE);
                autoSlideSwitch.setSelected(selected);
            }
        } else if (id == R.id.language_option_switch) {
            boolean selected = !languageOptionSwitch.isSelected();
            // The date formatter is reset on every tap, before the check, so even a tap that
            // matches the stored language clears it.
            DateFormatter.reset();
            if (AppPreferences.getInstance().isUseEnglish() != selected) {
                AppPreferences.getInstance().setUseEnglish(selected);
                languageOptionSwitch.setSelected(selected);
                LanguageManager.applyLanguage(this);
            }
        } else if (id == R.id.hot_app_view) {
            AppWallManager.getInstance().showAppWall(this);
        } else if (id == R.id.privacy_policy_view) {
            // The policy screen gets an asset file name and a remote address plus its look: white
            // background, light status bar, black text and title.
            PrivacyPolicyParams policy = new PrivacyPolicyParams();
            policy.setAssetFileName("AppPrivacy.txt");
            policy.setUrl("https://policy.example/policy.txt");
            policy.setBackground(new ColorDrawable(Color.WHITE));
            policy.setLightStatusBar(true);
            policy.setTextColor(getResources().getColor(R.color.fonts_black_color));
            policy.setTitle(getString(R.string.privacy_policy_title));
            PrivacyPolicyActivity.open(this, policy);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gift, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Posts only if the flag ends different from its value at refresh, so flipping it twice
        // posts nothing.
        if (initialHidePic != DefaultValues.FLAG_ONE) {
            MainThreadBus.getInstance().post(Provider.create());
        }
        // Pairs with addListener in bindClickListeners so the manager stops calling back into a
        // destroyed activity.
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (settingScrollView != null) {
            int scrollY = settingScrollView.getScrollY();
            int viewHeight = settingScrollView.getHeight();
            int scrollHeight = settingScrollView.getChildAt(0).getHeight();
            // Skipping a zero content height avoids dividing by zero; no key is stored and restore
            // then uses the 0.0f default.
            if (scrollHeight > 0) {
                // Bottom edge of the visible area as a fraction of the content height
                outState.putFloat("scrollPercent", (float) (scrollY + viewHeight) / scrollHeight);
            }
        }
    }

    @Override
    public void run() {
        final List<ImageEntity> trashedImages = HiddenImageDao.getInstance().queryTrashed();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleImageList(trashedImages);
            }
        });
    }
}
