/*
 * Slides up a panel of seven adjustment tabs that share one seek bar, and turns the bar's value
 * into a filter on the collage layout. Each tab maps to a fixed index in models, the ParamFilter
 * list from ItemIdLists.createEffects, and selectedIndex picks the model that the bar reads and
 * writes. Moving the bar only updates that model's progress and the two value labels. The layout
 * receives a new AdjustFilterGroup built from all models when a touch ends or reset is pressed.
 * The view is added to the SlidePanel container on the first showPanel call and brought to the
 * front on later ones.
 */
package app.collage.panel;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.editor.gl.ParamFilter;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;
import app.util.ItemIdLists;
import editor.view.animation.SlidePanel;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class CollageOptionsPanel extends SlidePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private JigsawModelLayout modelLayout;
    /**
     * valueLabel is repointed by updateTabs to the value text of the tab now selected, so
     * applyProgress writes into that tab.
     */
    private TextView progressLabel, valueLabel;
    private DoubleOriSeekBar seekBar;
    private View panelView;
    /**
     * previousTab is the tab being left, which updateTabs turns white again.
     */
    private LinearLayout currentTab, previousTab;
    private ArrayList<EffectItem> models;
    /**
     * Starts at 0, matching the brightness tab that the constructor selects.
     */
    private int selectedIndex;

    public CollageOptionsPanel(GridCollageActivity activity, JigsawModelLayout modelLayout) {
        super(activity);
        this.modelLayout = modelLayout;

        panelView = activity.getLayoutInflater().inflate(LayoutIds.adjust_panel, null);

        // Consume touches so they don't reach the views below the panel
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LinearLayout tabLayout = (LinearLayout) panelView.findViewById(ResourceIds.tab_layout);

        // Center the tabs when they don't fill the screen width
        int itemCount = tabLayout.getChildCount();
        int itemWidth = activity.getResources().getDimensionPixelSize(DimenIds.tab_item_width);
        // For example, 7 children at 100 px each take 700 px, which is less than a 1080 px screen,
        // so the row is centred. When the children fill the screen or more, the gravity is left as
        // the layout sets it.
        if (itemCount * itemWidth < ScreenUtil.getScreenWidth(activity)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // Tab indexes 0 through 6 are cast to ParamFilter, so each of those entries must be one.
        models = ItemIdLists.createEffects();

        LinearLayout tabBrightness = (LinearLayout) panelView.findViewById(ResourceIds.tab_brightness);
        tabBrightness.setOnClickListener(this);
        LinearLayout tabExposure = (LinearLayout) panelView.findViewById(ResourceIds.tab_exposure);
        tabExposure.setOnClickListener(this);
        LinearLayout tabContrast = (LinearLayout) panelView.findViewById(ResourceIds.tab_contrast);
        tabContrast.setOnClickListener(this);
        LinearLayout tabSaturation = (LinearLayout) panelView.findViewById(ResourceIds.tab_saturation);
        tabSaturation.setOnClickListener(this);
        LinearLayout tabTemperature = (LinearLayout) panelView.findViewById(ResourceIds.tab_temperature);
        tabTemperature.setOnClickListener(this);
        LinearLayout tabVibrance = (LinearLayout) panelView.findViewById(ResourceIds.tab_vibrance);
        tabVibrance.setOnClickListener(this);
        LinearLayout tabSharpen = (LinearLayout) panelView.findViewById(ResourceIds.tab_sharpen);
        tabSharpen.setOnClickListener(this);

        progressLabel = (TextView) panelView.findViewById(ResourceIds.progress_text);
        seekBar = (DoubleOriSeekBar) panelView.findViewById(ResourceIds.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        // There is no previous tab at start, so only the current-tab branch of updateTabs runs.
        currentTab = tabBrightness;
        previousTab = null;
        updateTabs(currentTab, previousTab, false);

        panelView.findViewById(ResourceIds.back_button).setOnClickListener(this);
        panelView.findViewById(ResourceIds.reset_button).setOnClickListener(this);
    }

    /**
     * Relies on each tab holding its icon, name and value text at children 1, 2 and 3. The current
     * tab is tinted and loads the model at selectedIndex into the bar and labels, so selectedIndex
     * must already name the new tab. The previous tab turns white, and its value text becomes
     * invisible when valueHide is true.
     */
    private void updateTabs(LinearLayout currentItem, LinearLayout prevItem, boolean valueHide) {
        if (currentItem != null) {
            AppCompatImageView currentImage = (AppCompatImageView) currentItem.getChildAt(1);
            TextView currentLabel = (TextView) currentItem.getChildAt(2);
            valueLabel = (TextView) currentItem.getChildAt(3);
            int color = activity.getResources().getColor(ColorIds.tab_selected);
            currentImage.setColorFilter(color);
            currentLabel.setTextColor(color);
            valueLabel.setTextColor(color);
            valueLabel.setVisibility(View.VISIBLE);

            ParamFilter model = (ParamFilter) models.get(selectedIndex);
            // This is the model's current progress, not its default, so returning to a tab
            // restores its last setting.
            int defaultProgress = model.getProgress();
            // A model whose default progress is 50 gets a centred bar, and its text is shifted by
            // 50. A progress of 75 reads "25", and 0 reads "-50".
            boolean isDouble = model.getDefaultProgress() == 50;
            seekBar.setDoubleOrigin(isDouble);

            String initialText = isDouble ? "" + (defaultProgress - 50) : "" + defaultProgress;
            valueLabel.setText(initialText);
            progressLabel.setText(initialText);
            // When the value changes, setProgress fires onProgressChanged, which runs
            // applyProgress and writes the same value back into the model.
            seekBar.setProgress(defaultProgress);
        }

        if (prevItem != null) {
            AppCompatImageView prevImage = (AppCompatImageView) prevItem.getChildAt(1);
            TextView prevLabel = (TextView) prevItem.getChildAt(2);
            TextView prevValueLabel = (TextView) prevItem.getChildAt(3);
            prevImage.setColorFilter(Color.WHITE);
            prevLabel.setTextColor(Color.WHITE);
            prevValueLabel.setTextColor(Color.WHITE);
            prevValueLabel.setVisibility(valueHide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Callers must set selectedIndex before this, because updateTabs reads the model at that
     * index.
     */
    public void selectTab(View item, boolean valueHide) {
        previousTab = currentTab;
        currentTab = (LinearLayout) item;
        updateTabs(currentTab, previousTab, valueHide);
    }

    public void showPanel(boolean init) {
        show();
        if (init) {
            // Pass true only once: adding a view that already has a parent throws. Later calls
            // lift panelView above any other views in the shared container.
            container.addView(panelView);
        } else {
            container.bringChildToFront(panelView);
        }
    }

    /**
     * Stores progress in the selected model and shows it in both labels, shifted by 50 for centred
     * models. It returns the model for onStopTrackingTouch and leaves the layout's effect
     * untouched.
     */
    public ParamFilter applyProgress(int progress) {
        ParamFilter model = (ParamFilter) models.get(selectedIndex);
        model.setProgress(progress);
        String valueString = model.getDefaultProgress() == 50 ? "" + (progress - 50) : "" + progress;
        valueLabel.setText(valueString);
        progressLabel.setText(valueString);
        return model;
    }

    @Override
    public void onClick(View v) {
        int newIndex;
        boolean isZero;

        // Each tab branch returns at once if its tab is already selected. isZero is read from the
        // model of the tab being left, so that tab's value text is hidden when its model reports
        // isZero.
        if (v.getId() == ResourceIds.tab_brightness) {
            if (selectedIndex == 0) return;
            newIndex = 0;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_exposure) {
            if (selectedIndex == 1) return;
            newIndex = 1;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_contrast) {
            if (selectedIndex == 2) return;
            newIndex = 2;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_saturation) {
            if (selectedIndex == 3) return;
            newIndex = 3;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_temperature) {
            if (selectedIndex == 4) return;
            newIndex = 4;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_vibrance) {
            if (selectedIndex == 5) return;
            newIndex = 5;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.tab_sharpen) {
            if (selectedIndex == 6) return;
            newIndex = 6;
            isZero = ((ParamFilter) models.get(selectedIndex)).isZero();
        } else if (v.getId() == ResourceIds.back_button) {
            activity.onBackPressed();
            return;
        } else if (v.getId() == ResourceIds.reset_button) {
            // Reset writes the model's default progress back into the bar. It then runs the release
            // handler so the image is filtered again.
            int progress = ((ParamFilter) models.get(selectedIndex)).getDefaultProgress();
            seekBar.setProgress(progress);
            onStopTrackingTouch(seekBar);
            return;
        } else {
            return;
        }

        // selectedIndex is updated before selectTab because updateTabs loads the model at this
        // index into the bar.
        selectedIndex = newIndex;
        selectTab(v, isZero);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and programmatic setProgress calls alike, and changes only the model
        // and labels.
        applyProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // applyProgress returns the element already at selectedIndex, so set stores it in place.
        // The fresh AdjustFilterGroup covers the whole list, so every tab's setting is applied
        // together.
        ParamFilter model = applyProgress(seekBar.getProgress());
        models.set(selectedIndex, model);
        modelLayout.setEffect(new AdjustFilterGroup(models), false);
    }
}
