/*
 * Shows one group's entries in a grid under an optional header and tracks picks in the adapter's
 * own ImageSelection. setImages copies the list in, and each row binds its entity: a duration
 * label for non-image entries, plus a select badge in selection mode. Selection changes through a
 * tap on the badge, a long press that enters selection mode, select-all, or the
 * SlidingSelectLayout callbacks. In those callbacks, recordSelectState stores the inverse of one
 * row's state and updateSelectedItem applies that stored state to other rows. Repaints use the
 * "check" payload, so rows update their badge without reloading thumbnails.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.ads.ImageSelection;
import app.core.DateFormatter;
import app.gallery.event.Loader;
import app.gallery.event.MainThreadBus;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class ImageAdapter extends HeaderAdapter implements SlidingSelectLayout.OnSlideListener {
    private final BaseActivity activity;
    private final GroupEntity group;
    /**
     * Owned list filled by setImages. getImages returns it directly, so callers see, and can
     * change, the live contents.
     */
    private final List<ImageEntity> images = new ArrayList();
    /**
     * Target state for slide selection, written by recordSelectState and read by
     * updateSelectedItem; it starts as false.
     */
    private boolean lastSelected = false;
    private final ImageSelection selection;
    /**
     * Null until setSlidingLayout is called. Both slide callbacks read it without a null check, so
     * it must be set before they run.
     */
    private SlidingSelectLayout slidingLayout;

    @Override
    public void onSelectEnd() {
    }

    @Override
    protected int getDataCount() {
        return this.images.size();
    }

    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // A full bind happens only without payloads. Both paths end by refreshing the badge, so a
        // "check" payload skips only the thumbnail and duration work.
        if (payloads == null || payloads.isEmpty()) {
            imageViewHolder.bind(this.images.get(position));
        }
        imageViewHolder.updateSelectView();
    }

    @Override
    public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the grid's layout params apply
        // to the row.
        return new ImageViewHolder(this.activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    public ImageAdapter(BaseActivity slideMediaActivity, GroupEntity groupEntity) {
        activity = slideMediaActivity;
        group = groupEntity;
        selection = new ImageSelection();
    }

    @Override
    public void onSelectRangeChanged(int start, int end) {
        // Empty implementation
    }

    @Override
    public void updateSelectedItem(int position) {
        // Ignored outside selection mode. A position whose row is not currently laid out is
        // skipped, so off-screen rows are left unchanged.
        if (selection.isSelectionMode()) {
            RecyclerView recyclerView = (RecyclerView) slidingLayout.findViewById(R.id.recyclerview);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View itemView = layoutManager.findViewByPosition(position);
                if (itemView != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(itemView);
                    if (childViewHolder instanceof ImageViewHolder) {
                        ((ImageViewHolder) childViewHolder).setItemSelected(lastSelected);
                    }
                }
            }
        }
    }

    @Override
    public void recordSelectState(int position) {
        if (this.selection.isSelectionMode()) {
            RecyclerView recyclerView = (RecyclerView) this.slidingLayout.findViewById(R.id.recyclerview);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View itemView = layoutManager.findViewByPosition(position);
                if (itemView != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(itemView);
                    if (childViewHolder instanceof ImageViewHolder) {
                        // Inverts the row's current badge state: starting on a selected row makes
                        // the slide deselect, and starting on an unselected row makes it select.
                        lastSelected = !((ImageViewHolder) childViewHolder).selectView.isSelected();
                    }
                }
            }
        }
    }

    private class ImageViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity imageEntity;
        ImageView imageView;
        ImageView selectView;
        TextView markTimeView;

        ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_image_view);
            selectView = (ImageView) view.findViewById(R.id.item_image_select);
            markTimeView = (TextView) view.findViewById(R.id.item_image_mark_time);

            this.selectView.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        /**
         * Makes the badge visible before setting its state, since updateSelectView hides it
         * outside selection mode.
         */
        private void showSelectState(boolean checked) {
            this.selectView.setVisibility(ImageView.VISIBLE);
            this.selectView.setSelected(checked);
        }

        void bind(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            ImageLoader.loadImage(ImageAdapter.this.activity, imageEntity, this.imageView);
            // Entries that are not images show their timestamp formatted as a duration; images
            // hide the label.
            if (!this.imageEntity.isImageType()) {
                this.markTimeView.setVisibility(TextView.VISIBLE);
                this.markTimeView.setText(DateFormatter.formatDuration(this.imageEntity.getTimestamp()));
            } else {
                this.markTimeView.setVisibility(TextView.GONE);
            }
            updateSelectView();
        }

        /**
         * Records the choice in the selection first, then asks for a "check" rebind of this row,
         * which repaints the badge from the selection.
         */
        void setItemSelected(boolean selected) {
            ImageAdapter.this.selection.select(this.imageEntity, selected);
            this.selectView.setSelected(selected);
            ImageAdapter.this.notifyItemChanged(getAdapterPosition(), "check");
            showSelectState(selected);
        }

        void updateSelectView() {
            if (ImageAdapter.this.selection.isSelectionMode()) {
                showSelectState(ImageAdapter.this.selection.isSelected(this.imageEntity));
            } else {
                this.selectView.setVisibility(ImageView.GONE);
            }
        }

        public void onClick(View view) {
            // A tap on the badge toggles its own row. A tap elsewhere opens the preview at this
            // entry's index, passing the selection along in selection mode.
            if (view == this.selectView) {
                setItemSelected(!view.isSelected());
            } else if (ImageAdapter.this.selection.isSelectionMode()) {
                PhotoPreviewActivity.startWithSelector(ImageAdapter.this.activity, ImageAdapter.this.images, ImageAdapter.this.selection, ImageAdapter.this.images.indexOf(this.imageEntity));
            } else {
                // From the search screen, a Loader event is posted to MainThreadBus before the
                // preview opens.
                if (ImageAdapter.this.activity instanceof SearchActivity) {
                    MainThreadBus.getInstance().post(Loader.create());
                }
                PhotoPreviewActivity.start(ImageAdapter.this.activity, ImageAdapter.this.images, ImageAdapter.this.images.indexOf(this.imageEntity), ImageAdapter.this.group);
            }
        }

        public boolean onLongClick(View view) {
            // A long press enters selection mode with this entry picked and repaints all rows; it
            // is always reported as handled.
            if (!ImageAdapter.this.selection.isSelectionMode()) {
                ImageAdapter.this.selection.setSelectionMode(true);
                ImageAdapter.this.selection.select(this.imageEntity, true);
                ImageAdapter.this.refresh();
            }
            return true;
        }
    }

    public void enableSelectMode() {
        selection.setSelectionMode(true);
        refresh();
    }

    public void disableSelectMode() {
        selection.setSelectionMode(false);
        refresh();
    }

    public void setSlidingLayout(SlidingSelectLayout slidingSelectLayout) {
        // A null layout is ignored and leaves any earlier one in place.
        if (slidingSelectLayout != null) {
            slidingLayout = slidingSelectLayout;
            slidingLayout.setOnSlideListener(this);
        }
    }

    /**
     * Turns selection mode on if needed, then either clears the selection or hands it the whole
     * image list, and repaints every row.
     */
    public void setSelectAll(boolean selectAll) {
        if (!selection.isSelectionMode()) {
            selection.setSelectionMode(true);
        }
        if (!selectAll) {
            selection.clearSelection();
        } else {
            selection.setImages(images);
        }
        refresh();
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public ImageSelection getSelection() {
        return selection;
    }

    /**
     * Partial repaint of every row, header included, through the "check" payload.
     */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setImages(List<ImageEntity> list) {
        images.clear();
        images.addAll(list);
        // Only in selection mode is the new list passed to the selection's retainAll, before all
        // rows are rebuilt.
        if (selection.isSelectionMode()) {
            selection.retainAll(list);
        }
        notifyDataSetChanged();
    }
}
