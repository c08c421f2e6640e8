/*
 * Binds a sectioned grid of images in which every cell always shows a check mark and each section
 * header has a select-all toggle. Section counts and items come straight from groups, and all
 * selection state lives in the ImageSelection passed in, which is also handed to the preview
 * screen. Taps on check marks or headers update the selector and then rebind the affected rows
 * with a "check" payload, which only refreshes check marks. A tap on an image opens the preview
 * over the flattened list of every section.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.ads.GalleryGroupUtils;
import app.ads.ImageSelection;
import app.core.DateFormatter;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class ImageGroupAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements SelectionListener {

    private LayoutInflater inflater;
    private BaseActivity activity;
    private ImageSelection selector;
    /**
     * Kept by reference from setGroups, not copied.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();

    public ImageGroupAdapter(BaseActivity activity, ImageSelection selector) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selector = selector;
    }

    /**
     * Uses the first element of locate(section) as the group index, and returns an empty title
     * when there is none or it is out of range.
     */
    @Override
    public String getGroupHeaderTitle(int section) {
        if (locate(section).length > 0) {
            int sec = locate(section)[0];
            if (sec < groups.size()) {
                return groups.get(sec).getName();
            }
        }
        return "";
    }

    /**
     * No bounds check, so section must be below getSectionCount.
     */
    @Override
    public int getSectionItemCount(int section) {
        return groups.get(section).getImages().size();
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // A full bind happens only without payload; the "check" payload just re-reads selection
        // from the selector.
        if (payloads == null || payloads.isEmpty()) {
            imageHolder.bind(groups.get(section).getImages().get(position), section, position);
        } else {
            imageHolder.updateSelected();
        }
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        if (payloads == null || payloads.isEmpty()) {
            headerHolder.bind(groups.get(section), section);
        } else {
            headerHolder.updateSelected();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.item_image_header, parent, false));
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageEntity image;
        ImageView selectView, imageView;
        TextView markTimeView;
        /**
         * Index of this image within its section, saved at bind time so the click handler can find
         * the section header.
         */
        private int groupPosition;

        ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_image_view);
            selectView = (ImageView) view.findViewById(R.id.item_image_select);
            selectView.setVisibility(View.VISIBLE);
            markTimeView = (TextView) view.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity image, int section, int position) {
            this.image = image;
            this.groupPosition = position;
            ImageLoader.loadImage(activity, image, imageView);
            if (!image.isImageType()) {
                markTimeView.setText(DateFormatter.formatDuration(image.getTimestamp()));
                markTimeView.setVisibility(View.VISIBLE);
            } else {
                markTimeView.setVisibility(View.GONE);
            }
            updateSelected();
        }

        void updateSelected() {
            boolean selected = selector.isSelected(image);
            selectView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            if (v == selectView) {
                boolean selected = !v.isSelected();
                selector.select(image, selected);
                v.setSelected(selected);
                // refresh the section header so its select-all state follows
                int adpterPosition = getAdapterPosition() - groupPosition - 1;
                notifyItemChanged(adpterPosition, "check");
            } else {
                // The preview receives the flattened list of all sections, so the start index is
                // found by indexOf in that list. getImages builds it anew on each call.
                List<ImageEntity> tempImages = getImages();
                PhotoPreviewActivity.startWithSelector(activity, tempImages, selector, tempImages.indexOf(image));
            }
        }
    }

    public List<ImageEntity> getImages() {
        return GalleryGroupUtils.flattenGroups(groups);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView selectAllView;

        ImageGroupEntity group;

        HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_header_title);
            selectAllView = (ImageView) view.findViewById(R.id.select_all);
            selectAllView.setVisibility(View.VISIBLE);
            selectAllView.setOnClickListener(this);
        }

        void bind(ImageGroupEntity group, int section) {
            this.group = group;
            titleView.setText(group.getName());
            updateSelected();
        }

        /**
         * The toggle is checked only when isAllSelected reports every image of the section as
         * selected.
         */
        void updateSelected() {
            boolean selected = selector.isAllSelected(group.getImages());
            selectAllView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // Selects or clears the whole section, then rebinds every row so the cells and this
            // header reflect it.
            boolean selected = !v.isSelected();
            selector.updateSelection(group.getImages(), selected);
            v.setSelected(selected);
            notifyCheckChanged();
        }
    }

    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * The list is kept by reference rather than copied, so later changes to it are not picked up
     * unless this is called again.
     */
    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups;
        invalidate();
    }
}
