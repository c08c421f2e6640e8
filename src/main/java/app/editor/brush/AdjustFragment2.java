/*
 * Runs an image-adjustment screen: it shows the activity's current bitmap in a GPU view and
 * renders it through a group of six parameter filters, one for each tappable item. Tapping an item
 * changes selectedIndex, restyles the item row and loads that filter's progress into the seek bar.
 * Moving the seek bar writes the progress back into the selected filter and asks for a new render.
 * Holding the compare button swaps back to the view's earlier filter. Save reads the processed
 * bitmap on a background task, then gives it to the activity on the UI thread and leaves the
 * screen.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.editor.gl.ParamFilter;
import app.editor.gl.ContrastFilter;
import app.editor.gl.NoneFilter;
import app.editor.gl.OffsetFilter;
import app.editor.gl.SaturationFilter;
import app.editor.gl.StrengthFilter;
import app.editor.gl.TimeFilter;
import app.editor.gl.effect.AdjustFilterGroup;
import app.editor.gl.effect.EffectItem;

import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

import app.photo.editor.util.task.BackgroundTask;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class AdjustFragment2 extends Fragment implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

    private PhotoEditorActivity activity;
    private GPUImageView imageView;

    private LinearLayout previousItem;
    private LinearLayout selectedItem;

    private TextView valueText;
    private TextView valueLabel;
    private AppCompatSeekBar seekBar;

    /**
     * Position in filters of the filter the seek bar edits; it starts at 0, the index the light
     * item sets in onClick.
     */
    private int selectedIndex;
    private ArrayList<EffectItem> filters;

    /**
     * Filter the GPU view had before the adjustment group was installed; it is shown again while
     * compare is held.
     */
    private EffectItem originalImage;
    /**
     * Group wrapping every entry of filters; this and originalImage are both assigned only in the
     * runnable posted from onCreateView.
     */
    private AdjustFilterGroup filterAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_adjust, null);

        // onTouch returns true for the root, so touches on empty areas do not fall through to
        // views under the fragment.
        view.setOnTouchListener(this);
        LinearLayout layout = view.findViewById(ResourceIds.adjust_items);
        int width = activity.getResources().getDimensionPixelSize(DimenIds.adjust_item_width);
        // Centres the row only when it fits on screen, e.g. 6 children at 60 px give 360 px, less
        // than a 1080 px screen, so the gravity becomes CENTER_HORIZONTAL.
        if (layout.getChildCount() * width < ScreenUtil.getScreenWidth(activity)) {
            ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }

        Bitmap bitmap = activity.getCurrentBitmap();
        imageView = view.findViewById(ResourceIds.gpu_image_view);
        // Aspect ratio width over height, e.g. a 1200 x 800 bitmap gives 1.5.
        imageView.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
        imageView.setImage(bitmap);

        // List position is the index each item sets in onClick. Every entry is cast to
        // ParamFilter.
        filters = new ArrayList<>();
        filters.add(new NoneFilter());
        filters.add(new ContrastFilter());
        filters.add(new StrengthFilter(activity));
        filters.add(new TimeFilter(activity));
        filters.add(new SaturationFilter());
        filters.add(new OffsetFilter(activity));

        // Posted so it runs after the view is laid out; the current filter must be captured before
        // the group replaces it, or compare would have nothing to show.
        imageView.post(new Runnable() {

            @Override
            public void run() {
                originalImage = imageView.getFilter();
                filterAdapter = new AdjustFilterGroup(filters);
                imageView.setFilter(filterAdapter);
            }

        });

        LinearLayout lightLayout = view.findViewById(ResourceIds.item_light);
        lightLayout.setOnClickListener(this);
        LinearLayout contrastLayout = view.findViewById(ResourceIds.item_contrast);
        contrastLayout.setOnClickListener(this);
        LinearLayout sharpnessLayout = view.findViewById(ResourceIds.item_sharpness);
        sharpnessLayout.setOnClickListener(this);
        LinearLayout blurLayout = view.findViewById(ResourceIds.item_blur);
        blurLayout.setOnClickListener(this);
        LinearLayout saturationLayout = view.findViewById(ResourceIds.item_saturation);
        saturationLayout.setOnClickListener(this);
        LinearLayout temperatureLayout = view.findViewById(ResourceIds.item_temperature);
        temperatureLayout.setOnClickListener(this);
        valueText = view.findViewById(ResourceIds.value_text);
        seekBar = view.findViewById(ResourceIds.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        selectedItem = lightLayout;
        previousItem = null;
        // With no previous item the isZero flag is not read; this call also loads filter 0's
        // progress into the seek bar and labels.
        updateItemStyles(selectedItem, null, false);


        view.findViewById(ResourceIds.back).setOnClickListener(this);

        view.findViewById(ResourceIds.save).setOnClickListener(this);

        view.findViewById(ResourceIds.reset).setOnClickListener(this);

        view.findViewById(ResourceIds.compare).setOnTouchListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        LinearLayout selectedLayout;
        boolean isZero;

        int id = v.getId();
        // the zero state of the previously selected filter decides its label visibility
        int previousIndex = selectedIndex;
        // Each item branch returns early when that item is already selected, so tapping the active
        // item does not restyle anything.
        if (id == ResourceIds.item_light) {
            if (selectedIndex != 0) {
                selectedIndex = 0;
            } else {
                return;
            }
        } else if (id == ResourceIds.item_contrast) {
            if (selectedIndex != 1) {
                selectedIndex = 1;
            } else {
                return;
            }
        } else if (id == ResourceIds.item_sharpness) {
            if (selectedIndex != 2) {
                selectedIndex = 2;
            } else {
                return;
            }
        } else if (id == ResourceIds.item_blur) {
            if (selectedIndex != 3) {
                selectedIndex = 3;
            } else {
                return;
            }
        } else if (id == ResourceIds.item_saturation) {
            if (selectedIndex != 4) {
                selectedIndex = 4;
            } else {
                return;
            }
        } else if (id == ResourceIds.item_temperature) {
            if (selectedIndex != 5) {
                selectedIndex = 5;
            } else {
                return;
            }
        } else if (id == ResourceIds.back) {
            activity.onBackPressed();
            return;
        } else if (id == ResourceIds.save) {
            activity.showLoading(true);
            imageView.setVisibility(View.GONE);
            // The bitmap is read off the UI thread while the GPU view is hidden and loading is
            // shown; the result is applied back on the UI thread.
            BackgroundTask.execute(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bitmap = imageView.getProcessor().getBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(bitmap);
                            activity.onBackPressed();
                        }
                    });
                }
            });
            return;
        } else if (id == ResourceIds.reset) {
            // Reset only moves the seek bar; onProgressChanged then writes the default into the
            // filter, updates both labels and re-renders.
            int progress = ((ParamFilter) filters.get(selectedIndex)).getDefaultProgress();
            seekBar.setProgress(progress);
            return;
        } else {
            return;
        }
        // Only the six item branches reach here, and each of those views is a LinearLayout, so the
        // cast below holds.
        isZero = ((ParamFilter) filters.get(previousIndex)).isZero();
        selectedLayout = (LinearLayout) v;
        selectItem(selectedLayout, isZero);
    }

    /**
     * The current item becomes the previous one before the new item is styled.
     */
    private void selectItem(LinearLayout selectedLayout, boolean isZero) {
        previousItem = selectedItem;
        selectedItem = selectedLayout;
        updateItemStyles(selectedItem, previousItem, isZero);
    }

    /**
     * Item children at indexes 1, 2 and 3 are the icon, the name and the value label. The
     * valueLabel field is pointed at the selected item's label so that onProgressChanged updates
     * the right one.
     */
    private void updateItemStyles(LinearLayout selectedItem, LinearLayout previousItem,
            boolean isZero) {

        if (selectedItem != null) {
            ImageView icon = (AppCompatImageView) selectedItem.getChildAt(1);
            TextView text = (TextView) selectedItem.getChildAt(2);
            valueLabel = (TextView) selectedItem.getChildAt(3);

            int color = getResources().getColor(ColorIds.selected_color);
            icon.setColorFilter(color);
            text.setTextColor(color);
            valueLabel.setTextColor(color);
            valueLabel.setVisibility(View.VISIBLE);

            int progress = ((ParamFilter) filters.get(selectedIndex)).getProgress();
            String progressText = "" + progress;
            valueLabel.setText(progressText);
            valueText.setText(progressText);

            // Setting the seek bar fires onProgressChanged if the value differs, which writes the
            // same progress back to the filter.
            seekBar.setProgress(progress);
        }

        if (previousItem != null) {
            ImageView icon = (AppCompatImageView) previousItem.getChildAt(1);
            TextView text = (TextView) previousItem.getChildAt(2);
            TextView valueLabel = (TextView) previousItem.getChildAt(3);

            // White is the colour for unselected items.
            icon.setColorFilter(Color.WHITE);
            text.setTextColor(Color.WHITE);
            valueLabel.setTextColor(Color.WHITE);
            // A deselected item whose filter is at zero hides its value; INVISIBLE keeps its space
            // so the row does not shift.
            valueLabel.setVisibility(isZero ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // No other method here locks on the fragment.
        synchronized (this) {
            // Applies whether or not fromUser is set, so programmatic setProgress calls from reset
            // and selection also reach the filter.
            EffectItem effectItem = filters.get(selectedIndex);
            ((ParamFilter) effectItem).setProgress(progress);
            String progressText = "" + progress;
            valueLabel.setText(progressText);
            valueText.setText(progressText);
            imageView.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // NO OP
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // NO OP
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == ResourceIds.compare) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing shows the earlier filter; release, cancel or outside puts the
                    // adjustment group back.
                    imageView.setFilter(originalImage);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    imageView.setFilter(filterAdapter);
                    v.setPressed(false);
                    break;
            }
        }
        // Consumes every touch it receives, including those on the fragment root.
        return true;
    }
}
