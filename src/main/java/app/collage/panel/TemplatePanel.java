/*
 * A slide-in panel for choosing a collage effect in two steps: a category list and, after a
 * category is tapped, that category's item list, plus a shared strength bar. activeCategory is the
 * category of the applied item and is highlighted; pendingCategory is the listed category, which
 * bindItem reads for names and the mark color. Tapping an item applies it, shows the strength bar
 * and moves the highlight to the pending category. A downloadable item is fetched first, and that
 * tap does not apply it. The first category resets to the repository's none item. A back press
 * closes the item list first, then the panel.
 */
package app.collage.panel;

import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.gl.category.EffectCategory;
import app.editor.gl.effect.DownloadableEffectItem;
import app.editor.gl.effect.EffectItem;
import app.editor.gl.repository.EffectRepository;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.AnimUtil;
import editor.view.animation.SlidePanel;

import collage.decoration.SpacingDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager2;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.DensityUtil;
import com.lb.library.NetworkUtil;
import com.lb.library.ToastUtil;

import java.util.List;

public class TemplatePanel extends SlidePanel implements View.OnClickListener {

    private View panelView;
    private EffectRepository resourceManager;
    /**
     * The applied item. It starts as noneItem, and strength changes are written to it.
     */
    private EffectItem selectedItem;
    private EffectItem noneItem;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private RecyclerView itemList;
    private ItemAdapter itemAdapter;
    private NumberSeekBar strengthBar;
    /**
     * Category of the applied item, highlighted in the category list.
     */
    private int activeCategory;
    /**
     * Category whose items the item list shows; it differs from activeCategory while the user
     * browses without picking an item.
     */
    private int pendingCategory;
    private LinearLayout seekBarContainer;
    private TextView valueText;

    private JigsawModelLayout collageLayout;

    public TemplatePanel(GridCollageActivity activity, JigsawModelLayout collageLayout) {
        super(activity);
        this.collageLayout = collageLayout;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.template_panel, null);
        // Returning true consumes touches, so they do not reach views behind the panel.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.back_button).setOnClickListener(this);
        resourceManager = activity.getEffectRepository();
        categoryList = (RecyclerView) panelView.findViewById(ResourceIds.category_recycler);
        int space = DensityUtil.dp2px(activity, 2.0f);
        categoryList.addItemDecoration(new SpacingDecoration(space, true, false, space, space));
        categoryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        activeCategory = 0;

        noneItem = resourceManager.getNoneItem();
        selectedItem = noneItem;

        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        itemList = (RecyclerView) panelView.findViewById(ResourceIds.item_recycler);
        itemList.addItemDecoration(new SpacingDecoration(space, true, false, space, space));
        itemList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemAdapter = new ItemAdapter();
        itemList.setAdapter(itemAdapter);

        // The seek bar row is found in the activity layout, not in panelView, so it is shown and
        // hidden separately from the panel.
        seekBarContainer = (LinearLayout) activity.findViewById(ResourceIds.seek_bar_layout);
        valueText = (TextView) seekBarContainer.findViewById(ResourceIds.seek_bar_value);
        strengthBar = (NumberSeekBar) seekBarContainer.findViewById(ResourceIds.strength_seek_bar);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for programmatic setProgress calls too, which write the item's own intensity
            // back unchanged. While the user drags, only the item's intensity and the label
            // change, and the layout applies the effect again only when the drag ends.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                selectedItem.setIntensity(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                strengthBar.setShowNumber(true);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                collageLayout.setEffect(selectedItem, true);
                strengthBar.setShowNumber(false);
            }
        });
    }

    /**
     * Returns true when it has consumed a back step by swapping from the item list back to the
     * category list and hiding the strength bar.
     */
    public boolean hideItemList() {
        if (itemList.getVisibility() == View.VISIBLE) {
            AnimUtil.switchViews(categoryList, itemList);
            seekBarContainer.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * When attach is true, panelView is added to the inherited container as a new child; when
     * false, the existing child is only raised above its siblings.
     */
    public void showPanel(boolean attach) {
        super.show();
        if (attach) {
            container.addView(panelView);
        } else {
            container.bringChildToFront(panelView);
        }
    }

    @Override
    public boolean hideIfShown() {
        if (hideItemList()) {
            return true;
        }
        return super.hideIfShown();
    }

    public void onClick(View view) {
        // Only the back button registers this listener, so every click is handled as back.
        activity.onBackPressed();
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private final List<EffectCategory> categories;

        private final Drawable selectedForeground;

        CategoryAdapter() {
            this.categories = resourceManager.getCategories();
            this.selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.category_selected_foreground);
        }

        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.template_category_item, parent, false));
        }

        public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position) {
            categoryViewHolder.bindCategory(position);
        }

        /**
         * A payload call, such as the integer 1 used by the click handlers, only refreshes the
         * highlight foreground.
         */
        public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(categoryViewHolder, position, payloads);
            } else {
                categoryViewHolder.updateSelected(position);
            }
        }

        public int getItemCount() {
            return categories.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;

        private TextView nameText;

        public CategoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            iconView = (ImageView) view.findViewById(ResourceIds.category_icon);
            nameText = (TextView) view.findViewById(ResourceIds.category_name);
        }

        public void bindCategory(int position) {
            EffectCategory category = categoryAdapter.categories.get(position);
            iconView.setImageResource(category.getThumbRes());
            nameText.setText(category.getName());
            nameText.setBackgroundColor(category.getColor());
            updateSelected(position);
        }

        public void updateSelected(int position) {
            FrameLayout frameLayout = ((FrameLayout) itemView);
            // Only the row at activeCategory gets the shared selection drawable as foreground, and
            // every other row has it cleared.
            frameLayout.setForeground(activeCategory == position ? categoryAdapter.selectedForeground : null);
        }

        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The first category resets to the empty item
            if (getAdapterPosition() == 0) {
                // The first category is already active, so there is nothing to clear.
                if (activeCategory == 0) {
                    return;
                }
                // The none item is applied to the layout, and the strength bar is hidden and reset
                // to the none item's intensity.
                selectedItem = noneItem;
                seekBarContainer.setVisibility(View.INVISIBLE);
                strengthBar.setProgress(selectedItem.getIntensity());
                valueText.setText(String.valueOf(selectedItem.getIntensity()));
                collageLayout.setEffect(selectedItem, true);
                // The old and new rows are both rebound with a payload, so only the highlight
                // moves.
                categoryAdapter.notifyItemChanged(activeCategory, 1);
                activeCategory = 0;
                categoryAdapter.notifyItemChanged(0, 1);
                return;
            }
            // With an effect applied, the strength bar stays adjustable while another category is
            // browsed; with none applied, its visibility is left as it was.
            if (selectedItem != noneItem) {
                seekBarContainer.setVisibility(View.VISIBLE);
            }
            // setItems only schedules a rebind. The rows bind on a later layout pass, after
            // pendingCategory has been set below, so bindItem reads the new category.
            itemAdapter.setItems(resourceManager.getItems(getAdapterPosition()));
            itemList.scrollToPosition(0);
            pendingCategory = getAdapterPosition();
            AnimUtil.switchViews(categoryList, itemList);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<EffectItem> items;

        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.template_item, parent, false));
        }

        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
            itemViewHolder.bindItem(position);
        }

        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(itemViewHolder, position, payloads);
            } else {
                itemViewHolder.updateSelected(position);
            }
        }

        public int getItemCount() {
            // The list stays empty until a category is first opened.
            return items == null ? 0 : items.size();
        }

        public void setItems(List<EffectItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private DownloadProgressView progressView;

        private String downloadKey;

        private TextView nameText;

        private ImageView iconView;

        private ImageView selectedMark;

        ItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(ResourceIds.item_icon);
            selectedMark = (ImageView) view.findViewById(ResourceIds.item_selected_mark);
            nameText = (TextView) view.findViewById(ResourceIds.item_name);
            progressView = (DownloadProgressView) view.findViewById(ResourceIds.download_progress);
            view.setOnClickListener(this);
        }

        private void updateSelected(int position) {
            TextView textView;
            GridCollageActivity activity;
            int colorRes;
            // indexOf uses equals. When the applied item belongs to another category it returns
            // -1, and no row is marked.
            if (itemAdapter.items.indexOf(selectedItem) == position) {
                selectedMark.setVisibility(View.VISIBLE);
                textView = nameText;
                activity = TemplatePanel.this.activity;
                colorRes = ColorIds.selected_text_color;
            } else {
                selectedMark.setVisibility(View.GONE);
                textView = nameText;
                activity = TemplatePanel.this.activity;
                colorRes = ColorIds.normal_text_color;
            }
            textView.setTextColor(ContextCompat.getColor(activity, colorRes));
        }

        @Override
        public void onDownloadStart(String key) {
            String currentKey = downloadKey;
            // The key check ties events to the item this holder currently shows, so a recycled
            // holder now bound to another item ignores events for its old key.
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadEnd(String key, boolean success) {
            String currentKey = downloadKey;
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(success ? 3 : 0);
            }
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
            String currentKey = downloadKey;
            if (currentKey != null && currentKey.equals(key)) {
                progressView.setState(2);
                // Gives the fraction done, e.g. 250 of 1000 gives 0.25. A total of 0 gives NaN or
                // infinity from float division rather than an exception.
                progressView.setProgress(((float) current) / ((float) total));
            }
        }

        public void bindItem(int position) {
            // The selected mark takes the color of the listed category.
            selectedMark.setBackgroundColor(categoryAdapter.categories.get(pendingCategory).getColor());
            updateSelected(position);
            EffectItem effectItem = itemAdapter.items.get(position);
            // Items that are not downloadable get state 3, the same value onDownloadEnd sets after
            // a successful download.
            int state = 3;
            if (effectItem instanceof DownloadableEffectItem) {
                downloadKey = ((DownloadableEffectItem) effectItem).getDownloadKey();
                state = DownloadManager2.getState(downloadKey);
                String key = downloadKey;
                if (key != null) {
                    // The holder registers itself so that the callbacks above update this row's
                    // progress view.
                    DownloadManager2.addListener(key, this);
                }
            } else {
                downloadKey = null;
            }
            progressView.setState(state);
            iconView.setImageResource(effectItem.getThumbRes());
            // In category 1 the first item has its own name, so numbering starts at the second
            if (pendingCategory == 1) {
                if (position == 0) {
                    nameText.setText(StringRes.template_first_item);
                    return;
                } else {
                    // Here the position is used with no +1, e.g. position 3 gives
                    // "prefix-03". Elsewhere position 0 gives "prefix-01". %02d pads to two
                    // digits: 9 gives "09", 100 gives "100".
                    nameText.setText(categoryAdapter.categories.get(pendingCategory).getPrefix() + "-" + String.format("%02d", Integer.valueOf(position )));
                    return;
                }
            }
            TextView textView = nameText;
            textView.setText(categoryAdapter.categories.get(pendingCategory).getPrefix() + "-" + String.format("%02d", Integer.valueOf(position + 1)));
        }

        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            EffectItem currItem = itemAdapter.items.get(getAdapterPosition());
            // Tapping the applied item again does nothing.
            if (selectedItem.equals(currItem)) {
                return;
            }
            if (currItem instanceof DownloadableEffectItem) {
                DownloadableEffectItem downloadableEffectItem = (DownloadableEffectItem) currItem;
                int state = DownloadManager2.getState(downloadableEffectItem.getDownloadKey());
                // States 1 and 2 ignore the tap. State 0 starts a download instead of applying the
                // item.
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    // With no connection, only a toast with a duration of 500 is shown.
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, StringRes.network_error, 500);
                        return;
                    }
                    progressView.setState(1);
                    // Returns without applying the item. A later tap applies it once getState
                    // reports a state other than 0, 1 or 2.
                    DownloadManager2.download(downloadableEffectItem.getDownloadKey(), this);
                    return;
                }
            }
            // indexOf runs before selectedItem is reassigned, so it finds the row that held the
            // old selection, if that row is in this list, and its mark is cleared on rebind.
            itemAdapter.notifyItemChanged(itemAdapter.items.indexOf(selectedItem), 1);
            selectedItem = currItem;
            collageLayout.setEffect(selectedItem, true);
            seekBarContainer.setVisibility(View.VISIBLE);
            // This call triggers the bar listener, which writes the same intensity back and
            // updates the label.
            strengthBar.setProgress(selectedItem.getIntensity());
            valueText.setText(String.valueOf(selectedItem.getIntensity()));
            itemAdapter.notifyItemChanged(getAdapterPosition(), 1);
            // The category highlight moves to the listed category only when an item is actually
            // applied.
            if (activeCategory != pendingCategory) {
                int previousCategory = activeCategory;
                activeCategory = pendingCategory;
                categoryAdapter.notifyItemChanged(previousCategory, 1);
                categoryAdapter.notifyItemChanged(activeCategory, 1);
            }
        }
    }
}
