/*
 * Sectioned image grid whose selection tools favour leaving the first image of each group
 * unselected: group select-all and global select-all pick the other images first. Selection lives
 * in one ImageSelection read by both holders, and changes are repainted with the "check" payload
 * so binds only refresh ticks and select-all buttons. Drag selection from a SlidingSelectLayout
 * takes two calls: recordSelectState fixes the target state from the first touched item, then
 * updateSelectedItem applies it. Tapping an image opens PhotoPreviewActivity with the selector
 * only in selection mode.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.image.ImageLoader;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class SelectableSubsetGroupAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements SelectionListener, SlidingSelectLayout.OnSlideListener {
    public SelectableSubsetGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        // Cached once and used by both holder factories.
        this.inflater = activity.getLayoutInflater();
        this.selector = new ImageSelection();
    }

    private BaseActivity activity;
    private ImageSelection selector;
    /**
     * setGroups stores the caller's list object itself, not a copy.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();
    private LayoutInflater inflater;
    private SlidingSelectLayout slidingLayout;
    private boolean pendingSelected = false;

    // Every image except the first one of each group
    private List<ImageEntity> getNonLeadImages() {
        // Groups of zero or one image add nothing. For example, groups of 3, 1 and 2 images yield
        // 2 + 0 + 1 = 3 entries.
        List<ImageEntity> ret = new ArrayList<>(countItems() - getSectionCount());
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getImages().size() > 1) {
                ret.addAll(groups.get(i).getImages().subList(1, groups.get(i).getImages().size()));
            }
        }
        return ret;
    }

    public void enterSelectMode() {
        selector.setSelectionMode(true);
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
        // slidingLayout must already be set through setSlidingLayout, because the RecyclerView is
        // found through it. Off-screen positions and header rows are skipped.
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
                    // Inverts the first touched item's tick. A drag that starts on a selected item
                    // deselects, and one that starts on an unselected item selects.
                    pendingSelected = !((ImageHolder) viewHolder).selectView.isSelected();
                }
            }
        }
    }

    @Override
    public String getGroupHeaderTitle(int position) {
        String title = "";
        if (locate(position).length > 0) {
            int groupIndex = locate(position)[0];
            if (groupIndex < groups.size()) {
                title = groups.get(groupIndex).getName();
            }
        }
        return title;
    }

    @Override
    public int getSectionItemCount(int sectionIndex) {
        // Out-of-range sections count as empty instead of throwing.
        if (sectionIndex < groups.size()) {
            return groups.get(sectionIndex).getImages().size();
        }
        return 0;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int sectionIndex, int itemIndex, List<Object> payloads) {
        ImageHolder holder = (ImageHolder) viewHolder;
        // Any payload only refreshes the tick and leaves the loaded thumbnail in place.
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
        return new ImageHolder(inflater.inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(inflater.inflate(R.layout.item_image_header, parent, false));
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageEntity entity;
        ImageView imageView;
        ImageView selectView;
        /**
         * Index within the section, saved at bind time so setChecked can find the header above.
         */
        private int positionInGroup;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image_view);
            selectView = itemView.findViewById(R.id.item_image_select);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // Long press is always wired here; there is no flag to turn it off.
            itemView.setOnLongClickListener(this);
        }

        void bind(ImageEntity entity, int groupPosition, int position) {
            this.entity = entity;
            positionInGroup = position;
            ImageLoader.loadImage(activity, entity, imageView);
            // Item tiles have no time label, so the bind ends by syncing the tick with the
            // selector.
            updateSelectState();
        }

        void setChecked(boolean selected) {
            selector.select(entity, selected);
            selectView.setSelected(selected);
            // Refresh the group header so its select-all state follows
            int groupHeaderPosition = getAdapterPosition() - positionInGroup - 1;
            // Assumes the header sits directly before the section's first item. For example, item
            // position 14 with positionInGroup 3 gives header position 14 - 3 - 1 = 10.
            notifyItemChanged(groupHeaderPosition, "check");
        }


        void updateSelectState() {
            if (selector.isSelectionMode()) {
                selectView.setVisibility(View.VISIBLE);
                boolean selected = selector.isSelected(entity);
                selectView.setSelected(selected);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == selectView) {
                boolean selected = !v.isSelected();
                setChecked(selected);
            } else {
                List<ImageEntity> entities = getAllImages();
                // Outside selection mode a tap on the image does nothing. In the mode, the preview
                // opens at the entity's index in the flattened list, or -1 if it is absent.
                if (selector.isSelectionMode()) {
                    PhotoPreviewActivity.startWithSelector(activity, entities, selector, entities.indexOf(entity));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selector.isSelectionMode()) {
                selector.setSelectionMode(true);
                // Consumes the long press either way; only outside selection mode does it enter
                // the mode with this image selected.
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
                // Shows as on only when every image of the group is selected. After the subset
                // choice below, the button therefore reads off even though all images but the
                // first are selected.
                boolean containsAll = selector.isAllSelected(group.getImages());
                selectAllView.setVisibility(View.VISIBLE);
                selectAllView.setSelected(containsAll);
            } else {
                selectAllView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Turning the button on first counts the group's images that are already selected, to
            // choose between selecting the full group and the subset.
            if (!v.isSelected()) {
                // The copy is only iterated for counting; the selector updates below use the
                // group's own list.
                ArrayList<ImageEntity> copy = new ArrayList<>(group.getImages());
                int selectedCount = 0;
                for (ImageEntity entity : copy) {
                    if (selector.isSelected(entity)) selectedCount++;
                }
                // The first image stays unselected unless at most one other image is still unselected
                boolean selectAll = (selectedCount + 1) >= copy.size();
                // Example: in a group of 4 with 3 selected, 3 + 1 >= 4, so all are selected. With
                // 2 selected, 3 < 4, so the first is cleared and the other three are selected. A
                // group of one always selects all, and the else branch runs only with at least two
                // images, so get(0) and subList(1, ...) have elements.
                if (selectAll) {
                    selector.updateSelection(group.getImages(), true);
                    selectAllView.setSelected(true);
                } else {
                    selector.select(group.getImages().get(0), false);
                    selector.updateSelection(group.getImages().subList(1, group.getImages().size()), true);
                    selectAllView.setSelected(false);
                }
            } else {
                // Turning off clears every image of the group, the first one included.
                v.setSelected(false);
                selector.updateSelection(group.getImages(), false);
            }
            // Repaints all rows so item ticks and the other headers pick up the change.
            refreshAll();
        }
    }

    public void setSlidingLayout(SlidingSelectLayout slidingLayout) {
        // A null argument is ignored, and any earlier layout stays in place.
        if (slidingLayout == null) return;
        this.slidingLayout = slidingLayout;
        slidingLayout.setOnSlideListener(this);
    }

    public void setAllSelected(boolean selected) {
        if (!selector.isSelectionMode()) selector.setSelectionMode(true);
        if (!selected) {
            selector.clearSelection();
        } else {
            // The first call selects every image except each group's first. If those are already
            // all selected, the call selects every image. For example, groups of 3 and 2 images
            // give 3 selected, then 5.
            selector.setImages(selector.isAllSelected(getNonLeadImages()) ? getAllImages() : getNonLeadImages());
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
        // The "check" payload steers both bind methods to their state-only path.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups;
        // Keeps only the selected images that are still present in the new groups.
        if (selector.isSelectionMode()) {
            selector.retainAll(getAllImages());
        }
        invalidate();
    }
}
