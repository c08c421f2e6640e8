/*
 * Shows an effect picker for the photo editor: a horizontal row of categories and, once a category
 * is tapped, a horizontal list of its effects with an intensity slider, all previewed live on a GL
 * image view. Tapping a category loads its items into the item adapter and swaps the category row
 * for the item panel. Tapping an item either starts its download or makes it the applied filter.
 * Both adapters and holders share the fields selectedItem, selectedCategory and
 * selectedCategoryPos, which decide what is highlighted. Save renders the filtered bitmap on a
 * background thread and hands it to the activity, while close, or saving with no effect, just
 * leaves.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import collage.decoration.EdgeSpacingDecoration;
import collage.decoration.SpacingDecoration;
import app.editor.gl.category.EffectCategory;
import app.editor.gl.effect.DownloadableEffectItem;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.repository.EffectRepository;
import app.util.AnimUtil;
import app.photo.editor.util.task.BackgroundTask;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.GPUImageView;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.lb.library.DensityUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;

import java.util.List;

public class EffectPanelFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        PhotoEditorActivity.PanelTool {

    /**
     * Created in onCreateView, so every adapter and holder call that uses it must come after that.
     */
    private EffectRepository dataSource;
    /**
     * Set in onAttach; the cast there means the host must be a PhotoEditorActivity.
     */
    private PhotoEditorActivity activity;
    private GPUImageView gpuImage;
    private RecyclerView categoryRecycler;
    private FrameLayout panelLayout;
    private RecyclerView itemRecycler;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    private NumberSeekBar seekBar;

    /**
     * Index of the category whose items are currently listed in itemRecycler; bindItem reads it
     * for the mark color and the item labels.
     */
    private int selectedCategory;
    /**
     * Index of the category that owns the applied effect and carries the highlight; it differs
     * from selectedCategory while another category is only being browsed.
     */
    private int selectedCategoryPos;
    /**
     * noneItem is compared with == in several places, so it must stay the exact instance returned
     * by getNoneItem.
     */
    private EffectItem selectedItem;
    private EffectItem noneItem;

    private EffectPanelFragment.ItemAdapter itemAdapter;
    private EffectPanelFragment.CategoryAdapter categoryAdapter;

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

        private final List<EffectCategory> categories;
        private final Drawable highlightDrawable;

        CategoryAdapter() {
            this.categories = dataSource.getCategories();
            this.highlightDrawable = ContextCompat.getDrawable(activity, DrawableIds.category_selected_foreground);
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_effect_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            holder.bindCategory(position);
        }

        /**
         * The two notify paths in this file pass a non-empty payload, which only refreshes the
         * highlight foreground and skips reloading thumbnail and text; an empty payload falls back
         * to a full bind through super.
         */
        @Override
        public void onBindViewHolder(CategoryHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateHighlight(position);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumb;
        private TextView label;

        public CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumb = (ImageView) itemView.findViewById(ResourceIds.category_thumb);
            label = (TextView) itemView.findViewById(ResourceIds.category_name);
        }

        public void bindCategory(int position) {
            // Reads the adapter's list directly, so categoryAdapter must be assigned before any
            // row binds.
            EffectCategory category = categoryAdapter.categories.get(position);
            thumb.setImageResource(category.getThumbRes());
            label.setText(category.getName());
            label.setBackgroundColor(category.getColor());
            updateHighlight(position);
        }

        public void updateHighlight(int position) {
            ((FrameLayout) itemView).setForeground(selectedCategoryPos == position ? categoryAdapter.highlightDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Taps on a holder that has no adapter position are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Position 0 opens no panel and resets to no effect; when it is already the
            // highlighted row, nothing happens.
            if (getAdapterPosition() == 0) {
                if (selectedCategoryPos != 0) {
                    selectedItem = noneItem;
                    seekBarLayout.setVisibility(View.INVISIBLE);
                    seekBar.setProgress(selectedItem.getIntensity());
                    valueText.setText(String.valueOf(selectedItem.getIntensity()));
                    gpuImage.setFilter(selectedItem);
                    // The old row is notified before selectedCategoryPos is overwritten, so its
                    // index is still known; both notifications carry a payload and redraw only the
                    // highlight.
                    categoryAdapter.notifyItemChanged(selectedCategoryPos, 1);
                    selectedCategoryPos = 0;
                    categoryAdapter.notifyItemChanged(0, 1);
                }
            } else {
                // With no effect applied, the slider stays hidden until an item is picked.
                if (selectedItem != noneItem) {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                // notifyDataSetChanged binds rows on a later layout pass, so selectedCategory, set
                // below, is already current when bindItem reads it.
                itemAdapter.setItems(dataSource.getItems(getAdapterPosition()));
                itemRecycler.scrollToPosition(0);
                selectedCategory = getAdapterPosition();
                AnimUtil.switchViews(categoryRecycler, panelLayout);
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        /**
         * Null until the first category is opened; getItemCount then reports 0.
         */
        private List<EffectItem> items;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_effect, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bindItem(position);
        }

        /**
         * A non-empty payload only redraws the selection mark and text color.
         */
        @Override
        public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }
        }

        public ItemAdapter() {
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<EffectItem> items) {
            // The list reference is kept, not copied, and the whole list is redrawn because every
            // row may differ.
            this.items = items;
            notifyDataSetChanged();
        }

    }

    /**
     * The holder also listens for downloads; currentKey filters callbacks, so a recycled holder
     * ignores events for a key it no longer shows.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView icon;
        private ImageView selectedMark;
        private TextView nameText;
        private DownloadProgressView progressView;
        private String currentKey;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(ResourceIds.effect_thumb);
            selectedMark = (ImageView) itemView.findViewById(ResourceIds.effect_selected);
            nameText = (TextView) itemView.findViewById(ResourceIds.effect_name);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.download_progress);
            itemView.setOnClickListener(this);
        }

        private void updateState(int position) {
            int colorId;
            // indexOf matches with equals; when the applied item belongs to another category it
            // returns -1, so no row here shows the mark.
            if (itemAdapter.items.indexOf(selectedItem) == position) {
                selectedMark.setVisibility(View.VISIBLE);
                colorId = ColorIds.text_selected;
            } else {
                selectedMark.setVisibility(View.GONE);
                colorId = ColorIds.text_normal;
            }
            nameText.setTextColor(ContextCompat.getColor(activity, colorId));
        }

        @Override
        public void onDownloadStart(String key) {
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0.0F);
            }
        }

        @Override
        public void onDownloadEnd(String key, boolean result) {
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(result ? 3 : 0);
            }
        }

        @Override
        public void onDownloadProgress(String key, long progress, long max) {
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(2);
                // The fraction is progress over max, e.g. 512 of 2048 bytes gives 0.25.
                progressView.setProgress((float) progress / max);
            }
        }

        public void bindItem(int position) {
            // The mark takes the color of the category being browsed.
            selectedMark.setBackgroundColor(categoryAdapter.categories.get(selectedCategory).getColor());

            updateState(position);

            EffectItem item = itemAdapter.items.get(position);
            int state;
            if (item instanceof DownloadableEffectItem) {
                // The holder registers itself for this key so the progress view follows a download
                // started here or elsewhere.
                currentKey = ((DownloadableEffectItem) item).getDownloadKey();
                state = DownloadManager2.getState(currentKey);
                if (currentKey != null) {
                    DownloadManager2.addListener(currentKey, this);
                }
            } else {
                // built-in items are always available
                currentKey = null;
                // 3 is also the state onDownloadEnd sets on a successful download.
                state = 3;
            }
            progressView.setState(state);
            icon.setImageResource(item.getThumbRes());

            // In category 1, position 0 is the no-effect entry and labels count from the position
            // itself, e.g. position 3 becomes prefix-03; other categories count from position + 1,
            // so position 0 becomes prefix-01.
            if (selectedCategory == 1) {
                if (position == 0) {
                    nameText.setText(StringRes.effect_none);
                } else {
                    nameText.setText(categoryAdapter.categories.get(selectedCategory).getPrefix() + "-" + String.format("%02d", position));
                }
            } else {
                nameText.setText(categoryAdapter.categories.get(selectedCategory).getPrefix() + "-" + String.format("%02d", position + 1));
            }
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            EffectItem item = itemAdapter.items.get(getAdapterPosition());
            // Tapping the item that is already applied changes nothing.
            if (selectedItem.equals(item)) {
                return;
            }

            if (item instanceof DownloadableEffectItem) {
                DownloadableEffectItem downloadableItem = (DownloadableEffectItem) item;
                int state = DownloadManager2.getState(downloadableItem.getDownloadKey());
                // 1 and 2: download in progress, 0: not downloaded yet
                if (state == 2 || state == 1) {
                    return;
                }
                // A missing effect is only downloaded here and is not applied; once the download
                // ends, another tap falls through to selection.
                if (state == 0) {
                    if (NetworkUtil.isConnected(activity)) {
                        progressView.setState(1);
                        DownloadManager2.download(downloadableItem.getDownloadKey(), this);
                    } else {
                        // 500 is passed to ToastUtil.show as the toast duration.
                        ToastUtil.show(activity, StringRes.network_unavailable, 500);
                    }
                    return;
                }
            }

            // The previously selected row is found by its index in the current list and redrawn
            // without its mark.
            itemAdapter.notifyItemChanged(itemAdapter.items.indexOf(selectedItem), 1);
            selectedItem = item;
            seekBarLayout.setVisibility(View.VISIBLE);
            // The slider and label load the intensity stored on the item, so an effect keeps its
            // own strength when it is picked again.
            seekBar.setProgress(selectedItem.getIntensity());
            valueText.setText(String.valueOf(selectedItem.getIntensity()));
            gpuImage.setFilter(selectedItem);
            gpuImage.requestRender();
            itemAdapter.notifyItemChanged(getAdapterPosition(), 1);

            // The applied effect now belongs to the browsed category, so the highlight moves
            // there; the old index is saved so both rows can be redrawn.
            if (selectedCategoryPos != selectedCategory) {
                int pos = selectedCategoryPos;
                selectedCategoryPos = selectedCategory;
                categoryAdapter.notifyItemChanged(pos, 1);
                categoryAdapter.notifyItemChanged(selectedCategoryPos, 1);
            }
        }
    }

    /**
     * Returns true only when it closed the item panel, so the caller can treat any other back
     * press normally.
     */
    public boolean hidePanel() {
        // gpuImage is GONE only while a save runs, and the panel is left as it is then.
        if (gpuImage.getVisibility() == View.GONE) {
            return false;
        }
        if (panelLayout.getVisibility() == View.VISIBLE) {
            AnimUtil.switchViews(categoryRecycler, panelLayout);
            seekBarLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    /**
     * Dispatches by view id: close leaves, save applies the effect and leaves, hide panel closes
     * the item list, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != ResourceIds.btn_close) {
            if (id != ResourceIds.btn_save) {
                if (id == ResourceIds.btn_hide_panel) {
                    hidePanel();
                }
                return;
            }
            // With no effect there is nothing to apply, so the current bitmap is kept.
            if (selectedItem.equals(noneItem)) {
                activity.onBackPressed();
                return;
            }
            // Hiding the GL view during the save also makes hidePanel refuse to act until the
            // fragment leaves.
            activity.showLoading(true);
            gpuImage.setVisibility(View.GONE);
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The rendered bitmap is read on the background thread, and the result is
                    // posted to the UI thread for the view and activity calls.
                    final Bitmap bitmap = gpuImage.getProcessor().getBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            // The bitmap is set before onBackPressed, so the activity already
                            // holds the result when the fragment leaves.
                            activity.setCurrentBitmap(bitmap);
                            activity.onBackPressed();
                        }
                    });
                }
            });
            return;
        }
        activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_effect, null);
        // The root consumes all touches, since onTouch returns true for views other than the
        // compare button and image, so they don't reach views below the fragment.
        view.setOnTouchListener(this);

        // 数据源
        dataSource = new EffectRepository(activity);

        // 背景
        gpuImage = (GPUImageView) view.findViewById(ResourceIds.gpu_image_view);
        int color = activity.getResources().getColor(ColorIds.editor_background);
        // Each channel is scaled into 0..1 for GL, e.g. a red of 51 becomes 0.2.
        gpuImage.setClearColor(Color.red(color) / 255F, Color.green(color) / 255F, Color.blue(color) / 255F);

        //分类
        categoryRecycler = (RecyclerView) view.findViewById(ResourceIds.category_recycler);
        // The same 2dp gap is used by both recyclers.
        int space = DensityUtil.dp2px(activity, 2F);
        categoryRecycler.addItemDecoration(new SpacingDecoration(space, true, false, space, space));
        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        selectedCategoryPos = 0;
        // Selection starts at no effect with the first category highlighted; both must be set
        // before the adapters bind.
        noneItem = selectedItem = dataSource.getNoneItem();
        gpuImage.setImage(activity.getCurrentBitmap());
        categoryRecycler.setAdapter(categoryAdapter = new CategoryAdapter());

        // 列表
        panelLayout = (FrameLayout) view.findViewById(ResourceIds.effect_panel);
        itemRecycler = (RecyclerView) view.findViewById(ResourceIds.effect_recycler);
        itemRecycler.addItemDecoration(new EdgeSpacingDecoration(space, true, false, space, space, DensityUtil.dp2px(activity, 56F)));
        itemRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        itemRecycler.setAdapter(itemAdapter = new ItemAdapter());

        // 强度
        seekBarLayout = (LinearLayout) view.findViewById(ResourceIds.seek_bar_layout);
        valueText = (TextView) view.findViewById(ResourceIds.seek_bar_value);
        seekBar = (NumberSeekBar) view.findViewById(ResourceIds.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar sb) {
                seekBar.setShowNumber(false);
            }

            public void onStartTrackingTouch(SeekBar sb) {
                seekBar.setShowNumber(true);
            }

            public void onProgressChanged(SeekBar sb, int value, boolean user) {
                valueText.setText(String.valueOf(value));
                // Each slider change is written into the selected item itself, then the preview is
                // redrawn with the new intensity.
                selectedItem.setIntensity(value);
                gpuImage.requestRender();
            }
        });

        // 按钮
        view.findViewById(ResourceIds.btn_compare).setOnTouchListener(this);
        gpuImage.setOnTouchListener(this);
        view.findViewById(ResourceIds.btn_hide_panel).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All download listeners are removed so holders of the destroyed view get no more
        // callbacks.
        DownloadManager2.clearListeners();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on other views, such as the root, are consumed here and do nothing.
        if (v.getId() != ResourceIds.btn_compare && v.getId() != ResourceIds.gpu_image_view) {
            return true;
        }

        // With no effect applied there is nothing to compare, and false leaves the event to the
        // view itself.
        if (selectedItem == noneItem) {
            return false;
        }

        // show the original while pressed, the selected effect on release
        int action = event.getAction();
        // Pressing shows the unfiltered image; up, cancel or outside puts the selected filter
        // back, e.g. a press and release on the compare button briefly shows the original.
        if (action == MotionEvent.ACTION_DOWN) {
            gpuImage.setFilter(noneItem);
            v.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            gpuImage.setFilter(selectedItem);
            v.setPressed(false);
        }
        return true;
    }
}
