/*
 * Shows trashed images and videos in a grid, each with a days-left label and a select overlay, and
 * tracks multi-selection in an ImageSelection. Selection mode starts by long press,
 * enterSelectMode or selectAllItems, and ends with exitSelectMode. Each of these triggers a
 * "check" partial refresh that only redraws the overlays. Once a SlidingSelectLayout is attached,
 * a drag first takes its target state from the item it starts on, then applies that state to each
 * item it crosses. Tapping an item opens a trash preview, which includes a picker while selecting.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.ImageSelection;
import app.core.DefaultValues;
import app.image.ImageLoader;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class TrashAdapter extends HeaderAdapter implements SlidingSelectLayout.OnSlideListener {
    private final BaseActivity activity;
    private final ImageSelection selector;
    /**
     * Owned by the adapter: setItems copies into it, and getItems hands out this live list.
     */
    private final List<ImageEntity> trashItems = new ArrayList<>();
    private SlidingSelectLayout slidingLayout;
    /**
     * Target state for a drag; recordSelectState sets it and updateSelectedItem applies it.
     */
    private boolean selectAll = false;

    public TrashAdapter(BaseActivity baseActivity) {
        activity = baseActivity;
        selector = new ImageSelection();
    }

    @Override
    public void onSelectEnd() {
    }

    @Override
    public void onSelectRangeChanged(int start, int end) {
    }

    public void enterSelectMode() {
        selector.setSelectionMode(true);
        refreshCheckState();
    }

    public void exitSelectMode() {
        selector.setSelectionMode(false);
        refreshCheckState();
    }

    @Override
    public void recordSelectState(int position) {
        // Outside selection mode a drag changes nothing.
        if (selector.isSelectionMode()) {
            // Reaches the RecyclerView through the attached layout. That layout is set before the
            // listener is registered, so it exists whenever a slide callback arrives.
            RecyclerView trashRv = slidingLayout.findViewById(R.id.recyclerview);
            RecyclerView.LayoutManager layoutManager = trashRv.getLayoutManager();
            if (layoutManager != null) {
                View view = layoutManager.findViewByPosition(position);
                // Only an item whose view is laid out can be read; for an off-screen position the
                // previous target state stays.
                if (view != null) {
                    RecyclerView.ViewHolder holder = trashRv.getChildViewHolder(view);
                    if (holder instanceof TrashAdapter.TrashViewHolder) {
                        // Inverting the first item's state means a drag that starts on a selected
                        // item deselects, and one that starts on an unselected item selects.
                        selectAll = !((TrashAdapter.TrashViewHolder) holder).selectView.isSelected();
                    }
                }
            }
        }
    }

    @Override
    public void updateSelectedItem(int position) {
        if (selector.isSelectionMode()) {
            RecyclerView trashRv = slidingLayout.findViewById(R.id.recyclerview);
            RecyclerView.LayoutManager layoutManager = trashRv.getLayoutManager();
            if (layoutManager != null) {
                // Positions without a bound view are skipped, so a drag only affects items on
                // screen.
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    RecyclerView.ViewHolder holder = trashRv.getChildViewHolder(view);
                    if (holder instanceof TrashAdapter.TrashViewHolder) {
                        ((TrashAdapter.TrashViewHolder) holder).setChecked(selectAll);
                    }
                }
            }
        }
    }

    // Days left before the item is removed from the trash
    private String formatTrashAge(long trashTime) {
        // Divides the elapsed milliseconds by the milliseconds in a day, truncating to whole days.
        int passed = (int) ((System.currentTimeMillis() - trashTime) / 86400000);
        // With a limit of 30 and 5 days passed, days = |30 - 5 - 1| = 24; once the limit is
        // reached or passed, days is 0.
        int days = DefaultValues.DEFAULT_TRASH_DAYS > passed ? Math.abs((DefaultValues.DEFAULT_TRASH_DAYS - passed) - 1) : 0;
        // The singular string is used for 0 and 1 days, and the plural from 2 up.
        return activity.getString(days < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(days));
    }

    @Override
    protected int getDataCount() {
        return trashItems.size();
    }

    @Override
    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        TrashViewHolder trashViewHolder = (TrashViewHolder) holder;
        // Without payloads the image, label and video mark are rebound; a "check" payload skips
        // straight to the overlay refresh.
        if (payloads == null || payloads.isEmpty()) {
            ImageEntity imageEntity = trashItems.get(position);
            ImageLoader.loadImage(activity, imageEntity, trashViewHolder.imageView);
            trashViewHolder.timeView.setText(formatTrashAge(imageEntity.getDeleteTime()));
            // The mark appears only for entries that are not images.
            trashViewHolder.markView.setVisibility(imageEntity.isImageType() ? View.GONE : View.VISIBLE);
            // refreshSelect reads entity, so it has to be set before the call below.
            trashViewHolder.entity = imageEntity;
        }
        trashViewHolder.refreshSelect();
    }

    @Override
    public HeaderAdapter.HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        return new TrashViewHolder(activity.getLayoutInflater().inflate(R.layout.item_trash, parent, false));
    }

    class TrashViewHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity entity;
        ImageView imageView;
        ImageView markView;
        ImageView selectView;
        TextView timeView;

        TrashViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_image_view);
            selectView = view.findViewById(R.id.item_image_select);
            markView = view.findViewById(R.id.item_video_mark);
            timeView = view.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        private void updateSelectView(boolean checked) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setSelected(checked);
        }

        void setChecked(boolean isChecked) {
            // A holder being removed has no position, and trashItems.get would fail on it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Updates the selection model first, then the view; refreshSelect then redraws the
            // overlay from the model.
            selector.select(trashItems.get(getAdapterPosition()), isChecked);
            selectView.setSelected(isChecked);
            refreshSelect();
        }

        void refreshSelect() {
            if (selector.isSelectionMode()) {
                // The overlay shows the selection model's state, not the view's own selected flag.
                updateSelectView(selector.isSelected(entity));
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == selectView) {
                // Flips the choice based on how the overlay currently looks.
                setChecked(!view.isSelected());
            } else if (selector.isSelectionMode()) {
                // Passes the same selector, so the preview works on this selection.
                PhotoPreviewTrashActivity.startPreviewWithPicker(activity, trashItems, selector, getAdapterPosition());
            } else {
                PhotoPreviewTrashActivity.startPreview(activity, trashItems, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            if (!selector.isSelectionMode()) {
                selector.setSelectionMode(true);
                selector.select(trashItems.get(getAdapterPosition()), true);
                // Refreshes all rows so that every overlay appears, not just this one.
                refreshCheckState();
            }
            // Returns true even when already selecting, which consumes the long press so no click
            // follows.
            return true;
        }
    }

    public void attachSlidingLayout(SlidingSelectLayout slidingLayout) {
        // A null layout is ignored, and any layout attached earlier stays.
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setOnSlideListener(this);
        }
    }

    public void selectAllItems(boolean select) {
        if (!selector.isSelectionMode()) {
            selector.setSelectionMode(true);
        }
        if (!select) {
            selector.clearSelection();
        } else {
            // Selecting all hands the adapter's own list to the selector.
            selector.setImages(trashItems);
        }
        refreshCheckState();
    }

    public List<ImageEntity> getItems() {
        return trashItems;
    }

    public ImageSelection getSelector() {
        return selector;
    }

    public void refreshCheckState() {
        // The "check" payload makes bindItemView skip reloading the image.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setItems(List<ImageEntity> items) {
        trashItems.clear();
        trashItems.addAll(items);
        if (selector.isSelectionMode()) {
            // Drops selected entries that are no longer in the new list.
            selector.retainAll(items);
        }
        notifyDataSetChanged();
    }
}
