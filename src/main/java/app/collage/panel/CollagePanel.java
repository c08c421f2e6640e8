/*
 * Builds and drives the bottom editing panel for the one collage cell held in jigsawView. The
 * panel holds a row of tool tabs, a filter picker (a category list that swaps with a list of that
 * category's filters), a border panel, and a row of adjust tabs that share one strength seek bar.
 * The panel comes from a ViewStub that is inflated on the first attachJigsaw call. onInflate wires
 * every view and then calls showPanel, which slides the container in by animating its bottomMargin
 * through onAnimationUpdate. Each show calls refreshCurrentFilter, which reloads currentFilter,
 * activeCategoryIndex and adjustItems from the photo before any control reads them. Choices reach
 * the image through jigsawLayout.applyFilter, and hidePanels closes the layers again from the
 * innermost outward.
 */
package app.collage.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.editor.gl.ParamFilter;
import app.editor.gl.category.EffectCategory;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.DownloadableEffectItem;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.repository.EffectRepository;
import collage.decoration.SpacingDecoration;
import app.util.ActivityLauncher;
import app.util.AnimUtil;
import app.util.AppHelper;
import app.util.ItemIdLists;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.lb.library.DensityUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the stub's inflate listener, as the update listener of both slide
 * animators, as the click listener of every tab and back button, and as the listener of
 * strengthSeekBar only; adjustSeekBar has its own anonymous listener.
 */
public class CollagePanel implements ViewStub.OnInflateListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private GridCollageActivity activity;
    private PanelListener listener;
    /**
     * Set by attachJigsaw before the stub is inflated. onInflate ends in refreshCurrentFilter,
     * which reads this view's photo, so it must not be null by then.
     */
    private JigsawModelView jigsawView;
    private JigsawModelLayout jigsawLayout;

    private EffectRepository filterRepository;

    private View filterPanel;
    private RecyclerView filterList;
    private RecyclerView subList;   // 底部的滤镜子列表
    private CategoryAdapter categoryAdapter;
    private FilterAdapter filterAdapter;
    private EffectItem currentFilter; // 当前滤镜
    private EffectItem originalFilter; // 未滤镜效果
    /**
     * activeCategoryIndex marks the category of the applied filter, which is the one highlighted.
     * browsingCategoryIndex is the category whose items subList shows. The two differ after the
     * user opens a category but picks nothing from it.
     */
    private int activeCategoryIndex; // 当前滤镜类别
    private int browsingCategoryIndex; // 正在浏览的当前滤镜类别

    private LinearLayout adjustPanel; // 调节面板

    /**
     * Sets the intensity of currentFilter. It is separate from strengthSeekBar, which edits the
     * selected adjust item.
     */
    private NumberSeekBar adjustSeekBar;
    private TextView adjustValueText;

    private View borderPanel;
    /**
     * Both animators are created with a placeholder 0 to 0 range and reused. showPanel and
     * hidePanels set the real range just before each start.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Holds ParamFilter items whose order matches the children of toolbarContainer.
     * refreshAllItems reads index i for child i, so the list needs at least as many entries as
     * there are tabs.
     */
    private ArrayList<EffectItem> adjustItems;

    /**
     * Index of the adjust tab being edited. onClick only sets it to 0 through 6, and
     * refreshAllItems resets it to 0.
     */
    private int selectedAdjustIndex;
    private FrameLayout panelContainer;
    private LinearLayout filterTabButton;
    private LinearLayout borderTabButton;
    /**
     * Null until onInflate runs. isHidden and isShown treat null as hidden and not shown. The
     * animators change this same object in place.
     */
    private FrameLayout.LayoutParams containerParams;
    private DoubleOriSeekBar strengthSeekBar;
    private TextView adjustValueLabel;
    /**
     * Value label of the selected adjust tab, set by refreshSelection. applyProgress writes to it,
     * so a tab must have been selected once before strengthSeekBar fires.
     */
    private TextView selectedValueText;
    private LinearLayout selectedItem;
    private LinearLayout previousSelectedItem;

    private LinearLayout toolbarContainer;

    public CollagePanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, PanelListener listener) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.listener = listener;
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The margin runs from 0 when fully shown to minus the container height when fully hidden.
        // Setting the params again makes the container lay out with the new margin on each frame.
        containerParams.bottomMargin = (int) animation.getAnimatedValue();
        panelContainer.setLayoutParams(containerParams);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.collagePanelClose) {
            activity.onBackPressed();
        } else if (id == ResourceIds.filterTab) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] position = new int[2];
                v.getLocationOnScreen(position);
                // Reveals the panel as a circle centred on the tapped tab. The centre x is the
                // tab's screen x plus half its width, and the centre y is half a tab height above
                // the container's bottom. For a tab at x 300 with width 120, in a 480 tall
                // container with 100 tall tabs, the centre is (360, 430). The radius grows from 0
                // to the container width.
                Animator animator = ViewAnimationUtils.createCircularReveal(filterPanel, position[0] + v.getWidth() / 2, panelContainer.getHeight() - v.getHeight() / 2, 0, panelContainer.getWidth());
                animator.setDuration(400L);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The panel is made visible when the reveal starts, because the reveal
                        // only clips a view that is already visible.
                        filterPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanel.setVisibility(View.VISIBLE);
            }

        } else if (id == ResourceIds.borderTab) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] position = new int[2];
                v.getLocationOnScreen(position);
                Animator animator = ViewAnimationUtils.createCircularReveal(borderPanel, position[0] + v.getWidth() / 2, panelContainer.getHeight() - v.getHeight() / 2, 0, panelContainer.getWidth());
                animator.setDuration(400L);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        borderPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                borderPanel.setVisibility(View.VISIBLE);
            }
        } else if (id == ResourceIds.mosaicTab) {
            // Mosaic and crop hand the selected photo's file path to another screen. Replace opens
            // the picture picker.
            ActivityLauncher.startMosaic(activity, jigsawView.getPhoto().getPath(), 5);
        } else if (id == ResourceIds.cropTab) {
            ActivityLauncher.startCrop(activity, jigsawView.getPhoto().getPath(), 4);
        } else if (id == ResourceIds.rotateTab) {
            jigsawLayout.rotatePhoto(jigsawView.getPhoto());
        } else if (id == ResourceIds.flipVerticalTab) {
            jigsawLayout.flipPhoto(jigsawView.getPhoto(), true);
        } else if (id == ResourceIds.flipHorizontalTab) {
            jigsawLayout.flipPhoto(jigsawView.getPhoto(), false);
        } else if (id == ResourceIds.replaceTab) {
            ActivityLauncher.startPictureSelect(activity, 3);
        } else if (id == ResourceIds.deleteTab) {
            // The layout must keep at least one photo, so deleting the last one only shows a
            // toast. Otherwise hidePanels(true) closes only the innermost open layer before the
            // photo is removed, and the container slides away only when no sub-list or sub-panel
            // is open.
            if (jigsawLayout.getPhotoCount() <= 1) {
                ToastUtil.show(activity, activity.getString(StringRes.keepOnePhoto), 0);
            } else {
                hidePanels(true);
                jigsawLayout.removePhoto(jigsawView.getPhoto());
            }
        } else if (id == ResourceIds.adjustReset) {
            // Moves the bar to the filter's getDefaultProgress value and commits through the same path as
            // the end of a drag, so the adjust group is reapplied to the photo.
            int progress = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).getDefaultProgress();
            strengthSeekBar.setProgress(progress);
            onStopTrackingTouch(strengthSeekBar);
        } else if (id == ResourceIds.adjustTabFirst) {
            // The seven adjust tabs share one pattern. Tapping the tab already selected does
            // nothing. isZero is read from the filter being left, before selectedAdjustIndex
            // moves, so that selectTab can hide the old tab's value label when its filter sits at
            // zero.
            if (selectedAdjustIndex == 0) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 0;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabSecond) {
            if (selectedAdjustIndex == 1) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 1;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabThird) {
            if (selectedAdjustIndex == 2) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 2;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabFourth) {
            if (selectedAdjustIndex == 3) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 3;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabFifth) {
            if (selectedAdjustIndex == 4) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 4;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabSixth) {
            if (selectedAdjustIndex == 5) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 5;
            selectTab(v, isZero);
        } else if (id == ResourceIds.adjustTabSeventh) {
            if (selectedAdjustIndex == 6) {
                return;
            }
            boolean isZero = ((ParamFilter) adjustItems.get(selectedAdjustIndex)).isZero();
            selectedAdjustIndex = 6;
            selectTab(v, isZero);
        } else if (id == ResourceIds.filterPanelBack || id == ResourceIds.borderPanelBack) {
            activity.onBackPressed();
            return;
        } else {
            return;
        }

    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs once, when the stub inflates. The container's own layout params object is kept so
        // the animators can change its bottomMargin.
        panelContainer = (FrameLayout) inflated;
        containerParams = (FrameLayout.LayoutParams) panelContainer.getLayoutParams();
        inflated.findViewById(ResourceIds.collagePanelClose).setOnClickListener(this);
        filterTabButton = inflated.findViewById(ResourceIds.filterTab);
        filterTabButton.setOnClickListener(this);
        AppHelper.setEmptyState(filterTabButton, DrawableIds.iconFilter, StringRes.filterLabel);
        borderTabButton = inflated.findViewById(ResourceIds.borderTab);
        borderTabButton.setOnClickListener(this);
        AppHelper.setEmptyState(borderTabButton, DrawableIds.iconBorder, StringRes.borderLabel);
        LinearLayout mosaicTabButton = inflated.findViewById(ResourceIds.mosaicTab);
        mosaicTabButton.setOnClickListener(this);
        AppHelper.setEmptyState(mosaicTabButton, DrawableIds.iconMosaic, StringRes.mosaicLabel);
        LinearLayout cropTabButton = inflated.findViewById(ResourceIds.cropTab);
        cropTabButton.setOnClickListener(this);
        AppHelper.setEmptyState(cropTabButton, DrawableIds.iconCrop, StringRes.cropLabel);
        LinearLayout rotateTabButton = inflated.findViewById(ResourceIds.rotateTab);
        rotateTabButton.setOnClickListener(this);
        AppHelper.setEmptyState(rotateTabButton, DrawableIds.iconRotate, StringRes.rotateLabel);
        LinearLayout flipHorizontalButton = inflated.findViewById(ResourceIds.flipHorizontalTab);
        flipHorizontalButton.setOnClickListener(this);
        AppHelper.setEmptyState(flipHorizontalButton, DrawableIds.iconFlipHorizontal, StringRes.flipHorizontalLabel);
        LinearLayout flipVerticalButton = inflated.findViewById(ResourceIds.flipVerticalTab);
        flipVerticalButton.setOnClickListener(this);
        AppHelper.setEmptyState(flipVerticalButton, DrawableIds.iconFlipVertical, StringRes.flipVerticalLabel);
        LinearLayout replaceButton = inflated.findViewById(ResourceIds.replaceTab);
        replaceButton.setOnClickListener(this);
        AppHelper.setEmptyState(replaceButton, DrawableIds.iconReplace, StringRes.replaceLabel);
        LinearLayout deleteButton = inflated.findViewById(ResourceIds.deleteTab);
        deleteButton.setOnClickListener(this);
        AppHelper.setEmptyState(deleteButton, DrawableIds.iconDelete, StringRes.deleteLabel);

        inflated.findViewById(ResourceIds.filterPanelBack).setOnClickListener(this);

        //滤镜面板
        filterPanel = inflated.findViewById(ResourceIds.filterPanel);

        // Consumes every touch so taps on the filter panel never reach the views under it.
        filterPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The repository must be set before CategoryAdapter is created, because that adapter reads
        // the categories in its field initialisers.
        filterRepository = activity.getEffectRepository();
        filterList = inflated.findViewById(ResourceIds.filterCategoryList);
        int gap = DensityUtil.dp2px(activity, 2.0f);
        filterList.addItemDecoration(new SpacingDecoration(gap, true, false, gap, gap));
        filterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        activeCategoryIndex = 0;

        // The repository's none item is the baseline. The filter category click and
        // refreshCurrentFilter compare currentFilter with it by identity.
        originalFilter = filterRepository.getNoneItem();
        currentFilter = originalFilter;

        categoryAdapter = new CategoryAdapter();
        filterList.setAdapter(categoryAdapter);

        subList = inflated.findViewById(ResourceIds.filterItemList);
        subList.addItemDecoration(new SpacingDecoration(gap, true, false, gap, gap));
        subList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        filterAdapter = new FilterAdapter();
        subList.setAdapter(filterAdapter);
        // The adjust panel is looked up from the activity rather than from the inflated view.
        adjustPanel = activity.findViewById(ResourceIds.filterAdjustLayout);
        adjustValueText = adjustPanel.findViewById(ResourceIds.filterAdjustValue);

        adjustSeekBar = adjustPanel.findViewById(ResourceIds.filterAdjustSeekBar);
        // Each drag step updates the intensity of currentFilter and the number shown. The photo is
        // re-rendered only when the drag ends, through applyFilter.
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                adjustValueText.setText(String.valueOf(progress));
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjustSeekBar.setShowNumber(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                jigsawLayout.applyFilter(jigsawView.getPhoto(), currentFilter, true);
                adjustSeekBar.setShowNumber(false);
            }
        });

        inflated.findViewById(ResourceIds.borderPanelBack).setOnClickListener(this);

        borderPanel = inflated.findViewById(ResourceIds.borderPanel);
        borderPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        toolbarContainer = inflated.findViewById(ResourceIds.adjustTabContainer);
        // Centres the tab row when all tabs fit within the screen width. For example, 7 tabs at 60
        // px each are 420 px, which is less than a 1080 px screen, so the row is centred. When
        // they do not fit, the row keeps the gravity from its layout.
        if (toolbarContainer.getChildCount() * activity.getResources().getDimensionPixelSize(DimenIds.adjustTabWidth) < ScreenUtil.getScreenWidth(activity)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbarContainer.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        inflated.findViewById(ResourceIds.adjustReset).setOnClickListener(this);

        inflated.findViewById(ResourceIds.adjustTabFirst).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabSecond).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabThird).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabFourth).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabFifth).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabSixth).setOnClickListener(this);
        inflated.findViewById(ResourceIds.adjustTabSeventh).setOnClickListener(this);

        adjustValueLabel = inflated.findViewById(ResourceIds.adjustValue);
        strengthSeekBar = inflated.findViewById(ResourceIds.adjustSeekBar);
        strengthSeekBar.setOnSeekBarChangeListener(this);

        // The first show slides in from 160 dp below, because the container has no measured height
        // at inflate time.
        showPanel(DensityUtil.dp2px(activity, 160.0f));
    }

    /**
     * This fires for programmatic setProgress calls as well as for drags, since fromUser is
     * ignored. refreshSelection's setProgress therefore also runs applyProgress on the selected
     * item.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * At the end of a drag the updated item is written back to its slot. The whole adjust list is
     * then applied to the photo as a new AdjustFilterGroup.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ParamFilter filter = applyProgress(seekBar.getProgress());
        adjustItems.set(selectedAdjustIndex, filter);
        jigsawLayout.applyFilter(jigsawView.getPhoto(), new AdjustFilterGroup(adjustItems), false);
    }

    /**
     * Closes one layer at a time. It returns false only when the container is already hidden, so a
     * caller can fall back to other handling. The order is: an open sub-list, then the filter
     * panel, then the border panel, then the container itself. With notCheckRight true it stops
     * after closing a sub-panel. With false it closes that sub-panel and also slides the container
     * away.
     */
    public boolean hidePanels(boolean notCheckRight) {
        if (isHidden()) {
            return false;
        }
        if (dismissSubList()) {
            return true;
        }
        if (filterPanel.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] position = new int[2];
                filterTabButton.getLocationOnScreen(position);
                // Reverses the reveal from the filter tab: the radius shrinks from the container
                // width to 0, and the panel becomes GONE when the animation ends.
                Animator animator = ViewAnimationUtils.createCircularReveal(filterPanel, position[0] + filterTabButton.getWidth() / 2, panelContainer.getHeight() - filterTabButton.getHeight() / 2, panelContainer.getWidth(), 0);
                animator.setDuration(400L);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterPanel.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                filterPanel.setVisibility(View.GONE);
            }
            // Drops every download listener, including those FilterViewHolder.bindItem registered,
            // once the filter panel closes.
            DownloadManager2.clearListeners();
            if (notCheckRight) {
                return true;
            }
        }
        if (borderPanel.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] position = new int[2];
                borderTabButton.getLocationOnScreen(position);
                Animator animator = ViewAnimationUtils.createCircularReveal(borderPanel, position[0] + borderTabButton.getWidth() / 2, panelContainer.getHeight() - borderTabButton.getHeight() / 2, panelContainer.getWidth(), 0);
                animator.setDuration(400L);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        borderPanel.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                borderPanel.setVisibility(View.GONE);
            }
            if (notCheckRight) {
                return true;
            }
        }
        // The listener is told the panel is hidden as the slide starts, before it finishes.
        if (listener != null) {
            listener.onPanelHidden();
        }
        hideAnimator.setIntValues(0, -panelContainer.getHeight());
        hideAnimator.start();
        return true;
    }

    public boolean isHidden() {
        // The container counts as hidden when its margin is within 5 px of minus its height. With
        // a height of 480, a margin of -478 gives 2, which is below 5, so it is hidden. Before
        // inflation it always counts as hidden.
        return containerParams == null || Math.abs(containerParams.bottomMargin + panelContainer.getHeight()) < 5;
    }

    public boolean isShown() {
        // True only when the margin is 0 or above. During either slide the panel is neither shown
        // nor hidden by these two checks.
        return containerParams != null && containerParams.bottomMargin > -1;
    }

    /**
     * The first call finds the stub and inflates it, which runs onInflate and then showPanel.
     * After inflation the stub is no longer in the view tree, so later calls skip to showPanel
     * with the container's measured height.
     */
    public void attachJigsaw(JigsawModelView view) {
        jigsawView = view;
        ViewStub stub = activity.findViewById(ResourceIds.collagePanelStub);
        if (stub != null) {
            stub.setOnInflateListener(this);
            stub.inflate();
        } else {
            showPanel(panelContainer.getHeight());
        }
    }

    /**
     * An adjust tab's children are used by index: 1 is the icon, 2 is the name and 3 is the value
     * text. The new tab is tinted with the selected colour and the strength bar is loaded from it.
     * The previous tab goes back to white, and its value hides when isZero is true.
     */
    private void refreshSelection(LinearLayout selectedItem, LinearLayout previousSelectedItem, boolean isZero) {
        if (selectedItem != null) {
            AppCompatImageView imageTab = (AppCompatImageView) selectedItem.getChildAt(1);
            TextView nameTab = (TextView) selectedItem.getChildAt(2);
            selectedValueText = (TextView) selectedItem.getChildAt(3);

            int color = activity.getResources().getColor(ColorIds.adjustTabSelected);
            imageTab.setColorFilter(color);
            nameTab.setTextColor(color);
            selectedValueText.setTextColor(color);

            ParamFilter paramFilter = (ParamFilter) adjustItems.get(selectedAdjustIndex);
            selectedValueText.setVisibility(View.VISIBLE);
            int defValue = paramFilter.getProgress();
            // A filter whose getDefaultProgress is 50 is shown on a centred scale. The value from
            // getProgress is offset by 50, so 70 reads as 20 and 30 as -20. Otherwise the
            // value is shown as is.
            boolean isDefProgress = paramFilter.getDefaultProgress() == 50;
            strengthSeekBar.setDoubleOrigin(isDefProgress);
            String string = isDefProgress ? ("" + (defValue - 50)) : ("" + defValue);
            selectedValueText.setText(string);
            adjustValueLabel.setText(string);
            // This also fires onProgressChanged, which writes the same value back through
            // applyProgress.
            strengthSeekBar.setProgress(defValue);
        }
        if (previousSelectedItem != null) {
            AppCompatImageView previousTabImage = (AppCompatImageView) previousSelectedItem.getChildAt(1);
            TextView previousMainLabel = (TextView) previousSelectedItem.getChildAt(2);
            TextView previousValueText = (TextView) previousSelectedItem.getChildAt(3);
            previousTabImage.setColorFilter(Color.WHITE);
            previousMainLabel.setTextColor(Color.WHITE);
            previousValueText.setTextColor(Color.WHITE);
            previousValueText.setVisibility(isZero ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Stores the bar value on the selected adjust item and updates both labels. The caller decides
     * when to commit it to the photo.
     */
    public ParamFilter applyProgress(int value) {
        ParamFilter paramFilter = (ParamFilter) adjustItems.get(selectedAdjustIndex);
        paramFilter.setProgress(value);
        // Same offset rule as refreshSelection: with getDefaultProgress at 50, a value of 80 is labelled
        // 30.
        String string = paramFilter.getDefaultProgress() == 50 ? ("" + (value - 50)) : ("" + value);
        selectedValueText.setText(string);
        adjustValueLabel.setText(string);
        return paramFilter;
    }

    /**
     * The controls are refreshed on every call, even when the panel is already fully shown.
     * Switching cells while the panel is up therefore reloads the filter state without animating
     * again. The listener is notified only when a slide actually starts.
     */
    private void showPanel(int panelHeight) {
        refreshCurrentFilter();
        if (isShown()) {
            return;
        }
        if (listener != null) {
            listener.onPanelShown();
        }
        // 弹出动画
        showAnimator.setIntValues(-panelHeight, 0);
        showAnimator.start();
    }

    public interface PanelListener {
        void onPanelShown();

        void onPanelHidden();
    }

    /**
     * Shifts the current selection into previousSelectedItem so that refreshSelection can restyle
     * both tabs.
     */
    public void selectTab(View targetTab, boolean isZero) {
        previousSelectedItem = selectedItem;
        selectedItem = (LinearLayout) targetTab;
        refreshSelection(selectedItem, previousSelectedItem, isZero);
    }

    /**
     * Resets every adjust tab to white and sets each value label from its filter. A label is
     * hidden when its filter is at zero. The selection then returns to the first tab with no
     * previous tab.
     */
    private void refreshAllItems() {
        for (int i = 0; i < toolbarContainer.getChildCount(); i++) {
            LinearLayout childAt = (LinearLayout) toolbarContainer.getChildAt(i);

            AppCompatImageView imageTab = (AppCompatImageView) childAt.getChildAt(1);
            TextView nameTab = (TextView) childAt.getChildAt(2);
            TextView valueTab = (TextView) childAt.getChildAt(3);
            imageTab.setColorFilter(Color.WHITE);
            nameTab.setTextColor(Color.WHITE);
            valueTab.setTextColor(Color.WHITE);

            ParamFilter paramFilter = (ParamFilter) adjustItems.get(i);

            boolean isDefProgress = paramFilter.getDefaultProgress() == 50;
            int progressStringParam = paramFilter.getProgress();
            String string = isDefProgress ? ("" + (progressStringParam - 50)) : ("" + progressStringParam);
            valueTab.setText(string);

            valueTab.setVisibility(paramFilter.isZero() ? View.INVISIBLE : View.VISIBLE);
        }

        selectedItem = (LinearLayout) toolbarContainer.getChildAt(0);
        previousSelectedItem = null;
        selectedAdjustIndex = 0;
    }

    /**
     * Lists the repository's categories. Position 0 behaves as the no-filter entry in the click
     * handler.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private final List<EffectCategory> categories = filterRepository.getCategories();
        private final Drawable highlightDrawable = ContextCompat.getDrawable(activity, DrawableIds.categorySelectedForeground);

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Any non-empty payload (this class always sends 1) only refreshes the highlight and skips
         * rebinding the icon and text.
         */
        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.filterCategoryItem, parent, false));
        }

        /**
         * Repaints the highlight of every row after activeCategoryIndex changes.
         */
        private void refreshCategories() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameLabel;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = itemView.findViewById(ResourceIds.categoryItemIcon);
            nameLabel = itemView.findViewById(ResourceIds.categoryItemName);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on a row that is being removed or has not been laid out yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Position 0 clears the filter. It hides the adjust panel, resets the intensity
            // controls from the none item, applies it to the photo, and moves the highlight from
            // the old row to row 0. The old row must be notified before activeCategoryIndex
            // changes.
            if (getAdapterPosition() == 0) {
                if (activeCategoryIndex == 0) {
                    return;
                }
                currentFilter = originalFilter;
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustSeekBar.setProgress(currentFilter.getIntensity());
                adjustValueText.setText(String.valueOf(currentFilter.getIntensity()));
                jigsawLayout.applyFilter(jigsawView.getPhoto(), currentFilter, true);
                categoryAdapter.notifyItemChanged(activeCategoryIndex, 1);
                activeCategoryIndex = 0;
                categoryAdapter.notifyItemChanged(activeCategoryIndex, 1);
            } else {
                // Any other row opens its filter list in place of the categories. The adjust panel
                // appears only if a real filter is already applied.
                if (currentFilter != originalFilter) {
                    adjustPanel.setVisibility(View.VISIBLE);
                }
                filterAdapter.setFilters(filterRepository.getItems(getAdapterPosition()));
                subList.scrollToPosition(0);
                browsingCategoryIndex = getAdapterPosition();
                AnimUtil.switchViews(filterList, subList);
            }
        }

        public void bind(int position) {
            EffectCategory category = categoryAdapter.categories.get(position);
            iconView.setImageResource(category.getThumbRes());
            nameLabel.setText(category.getName());
            nameLabel.setBackgroundColor(category.getColor());
            updateSelection(position);
        }

        /**
         * Highlights only the row matching activeCategoryIndex by setting a foreground drawable on
         * the row's FrameLayout.
         */
        public void updateSelection(int position) {
            if (activeCategoryIndex == position) {
                ((FrameLayout) itemView).setForeground(categoryAdapter.highlightDrawable);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }
    }

    /**
     * When the filter sub-list is open, this switches back to the category list and hides the
     * adjust panel. It returns true so hidePanels treats the step as done.
     */
    public boolean dismissSubList() {
        if (subList.getVisibility() == View.VISIBLE) {
            AnimUtil.switchViews(filterList, subList);
            adjustPanel.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the panel state from the cell's photo. A photo with no filter, or with a filter in
     * category 0, shows as unfiltered; otherwise that filter and its category become current. The
     * adjust panel is visible only while the sub-list is on screen and a real filter is set.
     */
    public void refreshCurrentFilter() {
        EffectItem effectItem = jigsawView.getPhoto().getFilter();
        if (effectItem == null || filterRepository.getCategoryIndex(effectItem) == 0) {
            activeCategoryIndex = 0;
            currentFilter = originalFilter;
            adjustPanel.setVisibility(View.INVISIBLE);
        } else {
            activeCategoryIndex = filterRepository.getCategoryIndex(effectItem);
            currentFilter = effectItem;
            adjustPanel.setVisibility(subList.isShown() ? View.VISIBLE : View.INVISIBLE);
        }
        adjustSeekBar.setProgress(currentFilter.getIntensity());
        adjustValueText.setText(String.valueOf(currentFilter.getIntensity()));
        categoryAdapter.refreshCategories();
        filterAdapter.refreshFilters();
        // Finds this cell's collage photo at the same index as jigsawView among the layout's model
        // views. It reuses that photo's adjust group filters, or starts from
        // ItemIdLists.createEffects when the photo has none.
        AdjustFilterGroup adjustFilter = (AdjustFilterGroup) jigsawLayout.getCollagePhotos().get(jigsawLayout.getModelViews().indexOf(jigsawView)).getAdjustFilter();
        adjustItems = adjustFilter != null ? (ArrayList<EffectItem>) (List) adjustFilter.getFilters() : ItemIdLists.createEffects();
        // refreshAllItems puts the selection on the first tab, so the following refreshSelection
        // loads that tab into the strength bar with no previous tab to restyle.
        refreshAllItems();
        refreshSelection(selectedItem, previousSelectedItem, false);
    }

    /**
     * Shows the filters of the browsed category. Until setFilters is called, filters is null and
     * the count is 0.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private List<EffectItem> filters;

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.filterItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindItem(position);
        }


        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelectionState(position);
            }
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        public void setFilters(List<EffectItem> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }

        private void refreshFilters() {
            notifyItemRangeChanged(0, getItemCount(), 1);
        }
    }

    /**
     * A holder can stay registered for a path it showed earlier, so every callback first checks
     * that the path matches boundPath.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private String boundPath;
        private ImageView thumbView;
        private ImageView selectedMarkView;
        private TextView nameText;
        private DownloadProgressView downloadProgressView;

        FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.filterItemThumb);
            selectedMarkView = itemView.findViewById(ResourceIds.filterItemSelectedMark);
            nameText = itemView.findViewById(ResourceIds.filterItemName);
            downloadProgressView = itemView.findViewById(ResourceIds.filterItemDownloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadStart(String path) {
            if (boundPath != null && boundPath.equals(path)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0F);
            }
        }

        @Override
        public void onDownloadEnd(String path, boolean success) {
            if (boundPath != null && boundPath.equals(path)) {
                downloadProgressView.setState(success ? 3 : 0);
            }
        }

        @Override
        public void onDownloadProgress(String path, long downloaded, long total) {
            if (boundPath != null && boundPath.equals(path)) {
                downloadProgressView.setState(2);
                // The bar receives the fraction downloaded. For example, 300 of 1200 bytes gives
                // 0.25.
                downloadProgressView.setProgress((float) downloaded / total);
            }
        }

        /**
         * The mark colour comes from the browsed category. Downloadable items get their state from
         * DownloadManager2 and register this holder for updates; other items use state 3.
         */
        public void bindItem(int position) {
            selectedMarkView.setBackgroundColor(categoryAdapter.categories.get(browsingCategoryIndex).getColor());
            updateSelectionState(position);
            int status;
            EffectItem item = filterAdapter.filters.get(position);
            if (item instanceof DownloadableEffectItem) {
                DownloadableEffectItem downloadItem = (DownloadableEffectItem) item;
                boundPath = downloadItem.getDownloadKey();
                status = DownloadManager2.getState(boundPath);
                if (boundPath != null) {
                    DownloadManager2.addListener(boundPath, this);
                }
            } else {
                status = 3;
                boundPath = null;
            }
            downloadProgressView.setState(status);
            thumbView.setImageResource(item.getThumbRes());
            // Category 1 labels item 0 with the original name and numbers the rest by position, so
            // item 1 reads prefix-01. Other categories number from position plus one, so item 0
            // reads prefix-01.
            if (browsingCategoryIndex == 1) {
                if (position == 0) {
                    nameText.setText(StringRes.originalFilterName);
                } else {
                    nameText.setText(categoryAdapter.categories.get(browsingCategoryIndex).getPrefix() + "-" + String.format("%02d", position));
                }
            } else {
                nameText.setText(categoryAdapter.categories.get(browsingCategoryIndex).getPrefix() + "-" + String.format("%02d", position + 1));
            }
        }

        /**
         * indexOf returns -1 when currentFilter is not in this list, so no row is marked.
         */
        private void updateSelectionState(int position) {
            if (filterAdapter.filters.indexOf(currentFilter) == position) {
                selectedMarkView.setVisibility(View.VISIBLE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.filterNameSelected));
            } else {
                selectedMarkView.setVisibility(View.GONE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.filterNameNormal));
            }
        }

        /**
         * Tapping the filter already applied does nothing. For a downloadable item, states 1 and 2
         * ignore the tap. State 0 starts the download when the network is connected and shows a
         * toast otherwise. In either case the filter is not applied on that tap.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            EffectItem itemSelected = filterAdapter.filters.get(getAdapterPosition());
            if (currentFilter.equals(itemSelected)) {
                return;
            }
            if (itemSelected instanceof DownloadableEffectItem) {
                DownloadableEffectItem downloadItem = (DownloadableEffectItem) itemSelected;
                int status = DownloadManager2.getState(downloadItem.getDownloadKey());
                if (status == 2 || status == 1) {
                    return;
                }
                if (status == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, StringRes.networkUnavailable, 500);
                    } else {
                        downloadProgressView.setState(1);
                        DownloadManager2.download(downloadItem.getDownloadKey(), this);
                    }
                    return;
                }
            }
            // The old selected row is notified before currentFilter changes, so its rebind sees it
            // as unselected.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(currentFilter), 1);
            currentFilter = itemSelected;
            jigsawLayout.applyFilter(jigsawView.getPhoto(), currentFilter, true);
            adjustPanel.setVisibility(View.VISIBLE);
            adjustSeekBar.setProgress(currentFilter.getIntensity());
            adjustValueText.setText(String.valueOf(currentFilter.getIntensity()));
            filterAdapter.notifyItemChanged(getAdapterPosition(), 1);
            // Applying a filter from a category other than the highlighted one moves the category
            // highlight to the browsed category.
            if (activeCategoryIndex != browsingCategoryIndex) {
                int oldIndex = activeCategoryIndex;
                activeCategoryIndex = browsingCategoryIndex;
                categoryAdapter.notifyItemChanged(oldIndex, 1);
                categoryAdapter.notifyItemChanged(activeCategoryIndex, 1);
            }
        }
    }
}
