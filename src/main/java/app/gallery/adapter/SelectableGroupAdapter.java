/*
 * Sectioned image grid with a multi-select mode kept in one ImageSelection that both holder types
 * read. A long press, enterSelectMode or setAllSelected turns the mode on. Item ticks, header
 * select-all buttons and SlidingSelectLayout drags change the selection, and tapping an image
 * opens PhotoPreviewActivity. Changes are pushed back with the "check" payload, which makes both
 * bind methods refresh only the tick state instead of reloading thumbnails. For drags,
 * recordSelectState sets pendingSelected and updateSelectedItem then applies it to each touched
 * item.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.image.ImageLoader;
import app.core.DateFormatter;
import app.gallery.event.Loader;
import app.gallery.event.MainThreadBus;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class SelectableGroupAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements SelectionListener, SlidingSelectLayout.OnSlideListener {
    /**
     * Creates a fresh ImageSelection for each adapter; getSelector exposes it to the host.
     */
    public SelectableGroupAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selector = new ImageSelection();
    }

    private final BaseActivity activity;
    private final ImageSelection selector;
    private final List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * Passed unchanged to PhotoPreviewActivity.startPreview when an image is tapped outside
     * selection mode.
     */
    private final GroupEntity group;
    /**
     * Set only through setSlidingLayout. The drag callbacks find the RecyclerView through it, so
     * it must be set before a drag happens in selection mode.
     */
    private SlidingSelectLayout slidingLayout;
    /**
     * Read when each item holder is built, so a change affects only holders created afterwards;
     * nothing shown here changes it from true.
     */
    private boolean longClickEnabled = true;
    /**
     * Target state for a drag: recordSelectState stores the inverse of the first touched item's
     * tick, and updateSelectedItem writes it to each item the drag reaches.
     */
    private boolean pendingSelected = false;

    public void setGroups(List<ImageGroupEntity> groups) {
        // Copies the elements into the adapter's own final list, so later changes to the caller's
        // list do not reach the grid.
        this.groups.clear();
        this.groups.addAll(groups);
        // Drops selected entries that are no longer in any group, so the selection only holds
        // images that are still shown.
        if (selector.isSelectionMode()) {
            selector.retainAll(getAllImages());
        }
        invalidate();
    }

    public void enterSelectMode() {
        selector.setSelectionMode(true);
        // Repaints with the "check" payload, so ticks appear without reloading thumbnails.
        refreshAll();
    }


    public void exitSelectMode() {
        selector.setSelectionMode(false);
        refreshAll();
    }

    @Override
    public void onSelectRangeChanged(int start, int end) {

    }

    @Override
    public void updateSelectedItem(int position) {
        if (!selector.isSelectionMode()) return;
        // Resolves the item view by adapter position. Off-screen positions and header rows are
        // skipped, because only a visible ImageHolder can be updated.
        RecyclerView rv = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = rv.getChildViewHolder(view);
                if (viewHolder instanceof ImageHolder) {
                    ((ImageHolder) viewHolder).setChecked(pendingSelected);
                }
            }
        }
    }

    @Override
    public void onSelectEnd() {

    }

    @Override
    public void recordSelectState(int position) {
        if (!selector.isSelectionMode()) return;
        RecyclerView rv = slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = rv.getChildViewHolder(view);
                if (viewHolder instanceof ImageHolder) {
                    // A slide toggles every touched item to the opposite of the first one's state
                    pendingSelected = !((ImageHolder) viewHolder).selectView.isSelected();
                }
            }
        }
    }

    @Override
    public String getGroupHeaderTitle(int position) {
        // An empty locate result, or a section index past the end of groups, gives an empty title.
        if (locate(position).length > 0) {
            int groupIndex = locate(position)[0];
            if (groupIndex < groups.size()) {
                return groups.get(groupIndex).getName();
            }
        }
        return "";
    }

    @Override
    public int getSectionItemCount(int sectionIndex) {
        // sectionIndex must be below getSectionCount(), because it is used directly.
        return groups.get(sectionIndex).getImages().size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int sectionIndex, int itemIndex, List<Object> payloads) {
        ImageHolder holder = (ImageHolder) viewHolder;
        // Any non-empty payload, such as "check" from refreshAll or setChecked, only refreshes the
        // tick and keeps the loaded thumbnail.
        if (payloads != null && !payloads.isEmpty()) {
            holder.updateSelectState();
            return;
        }
        holder.bind(groups.get(sectionIndex).getImages().get(itemIndex), sectionIndex, itemIndex);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder normalHolder, int sectionIndex, List<Object> payloads) {
        HeaderHolder viewHolder = (HeaderHolder) normalHolder;
        if (payloads != null && !payloads.isEmpty()) {
            viewHolder.updateSelectState();
            return;
        }
        viewHolder.bind(groups.get(sectionIndex), sectionIndex);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.item_image_header, parent, false));
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity entity;
        ImageView imageView;
        ImageView selectView;
        TextView markTimeView;
        /**
         * Index of the item inside its section, stored at bind time so setChecked can compute the
         * header's adapter position.
         */
        private int positionInGroup;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image_view);
            selectView = itemView.findViewById(R.id.item_image_select);
            markTimeView = itemView.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            if (longClickEnabled) itemView.setOnLongClickListener(this);
        }

        private void showSelect(boolean selected) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setSelected(selected);
        }

        void bind(ImageEntity entity, int groupPosition, int position) {
            this.entity = entity;
            positionInGroup = position;
            ImageLoader.loadImage(activity, entity, imageView);
            // Non-image entries show the time label, filled from getTimestamp() through
            // DateFormatter.formatDuration. Image entries hide it, so a recycled holder loses the
            // previous label.
            if (!entity.isImageType()) {
                markTimeView.setVisibility(View.VISIBLE);
                markTimeView.setText(DateFormatter.formatDuration(entity.getTimestamp()));
            } else {
                markTimeView.setVisibility(View.GONE);
            }
            // Ends by syncing the tick, so a recycled holder never keeps the previous entry's
            // state.
            updateSelectState();
        }

        void setChecked(boolean selected) {
            // Writes to the shared selector first, so the header rebind triggered below reads the
            // new state.
            selector.select(entity, selected);
            selectView.setSelected(selected);
            // Refresh the group header so its select-all state follows
            int groupHeaderPosition = getAdapterPosition() - positionInGroup - 1;
            // Relies on the header sitting directly above the section's first item. For example,
            // an item at adapter position 14 with positionInGroup 3 points to header position 14 -
            // 3 - 1 = 10.
            notifyItemChanged(groupHeaderPosition, "check");
            showSelect(selected);
        }


        void updateSelectState() {
            if (selector.isSelectionMode()) {
                showSelect(selector.isSelected(entity));
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the tick flips its own state; a tap anywhere else on the item opens the
            // preview instead.
            if (v == selectView) {
                boolean selected = !v.isSelected();
                setChecked(selected);
            } else {
                // The preview opens at the tapped entity's index in the flattened list of all
                // groups; indexOf gives -1 if the entity is absent.
                List<ImageEntity> entities = getAllImages();
                if (selector.isSelectionMode()) {
                    PhotoPreviewActivity.startWithSelector(activity, entities, selector, entities.indexOf(entity));
                } else {
                    if (activity instanceof SearchActivity) {
                        // When the host is a search screen, a Loader event is posted on the
                        // main-thread bus before the preview starts.
                        MainThreadBus.getInstance().post(Loader.create());
                    }
                    PhotoPreviewActivity.startPreview(activity, entities, entities.indexOf(entity), group, true);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press only starts selection mode, with this image selected. Once the mode is
            // on it does nothing, but it still returns true and so consumes the press.
            if (!selector.isSelectionMode()) {
                selector.setSelectionMode(true);
                selector.select(entity, true);
                refreshAll();
            }
            return true;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView selectAllView;
        ImageGroupEntity group;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_header_title);
            selectAllView = itemView.findViewById(R.id.select_all);
            selectAllView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int position) {
            this.group = group;
            titleView.setText(group.getName());
            updateSelectState();
        }

        void updateSelectState() {
            if (selector.isSelectionMode()) {
                selectAllView.setVisibility(View.VISIBLE);
                // The button shows as on only when selector.isAllSelected reports every image of
                // the group selected.
                boolean containsAll = selector.isAllSelected(group.getImages());
                selectAllView.setSelected(containsAll);
            } else {
                selectAllView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Toggles from the button's current state: if it was off the whole group is selected,
            // if on the whole group is cleared. Every row is then refreshed so item ticks and
            // headers agree.
            boolean selected = !v.isSelected();
            selector.updateSelection(group.getImages(), selected);
            v.setSelected(selected);
            refreshAll();
        }
    }

    public void setSlidingLayout(SlidingSelectLayout slidingLayout) {
        // A null layout is ignored, and any layout set earlier is kept.
        if (slidingLayout == null) return;
        this.slidingLayout = slidingLayout;
        slidingLayout.setOnSlideListener(this);
    }

    public void setAllSelected(boolean selected) {
        // Turns selection mode on first, so calling this outside the mode also enters it.
        if (!selector.isSelectionMode()) selector.setSelectionMode(true);
        if (!selected) {
            selector.clearSelection();
        } else {
            // Selecting all passes every image across the groups to setImages.
            selector.setImages(getAllImages());
        }
        refreshAll();
    }

    public List<ImageEntity> getAllImages() {
        return GalleryGroupUtils.flattenGroups(groups);
    }

    public ImageSelection getSelector() {
        return selector;
    }

    public void refreshAll() {
        // Covers headers and items alike; the "check" payload sends both bind methods down their
        // state-only path.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }
}
