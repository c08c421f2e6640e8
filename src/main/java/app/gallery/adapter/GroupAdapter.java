/*
 * Shows image groups as a sectioned grid where tapping an image returns it through
 * ImageActions.returnImageResult. setGroups supplies the section list. The sectioned base class
 * reads getSectionCount and getSectionItemCount, creates header and item holders, and calls the
 * two bind methods with a section index and an item index. Both holders hide their selection
 * controls when they are built, so this adapter keeps no selection state.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.core.DateFormatter;
import app.core.ImageActions;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Pick-only grid. Ticks and select-all are hidden, and tapping an image hands it to
 * ImageActions.returnImageResult.
 */
public class GroupAdapter extends SectionedAdapter<RecyclerView.ViewHolder> implements SelectionListener {

    /**
     * Sections in display order. setGroups keeps the caller's list object rather than a copy.
     */
    private List<ImageGroupEntity> groups = new ArrayList<>();
    /**
     * Provides the layout inflater for new holders and is the context for loading images and
     * returning the picked one.
     */
    private BaseActivity activity;

    public GroupAdapter(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public String getGroupHeaderTitle(int position) {
        // Falls back to an empty title when the position maps to no section or to a section index
        // past the end of groups.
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
        holder.bind(groups.get(sectionIndex).getImages().get(itemIndex), sectionIndex, itemIndex);
    }


    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder normalHolder, int sectionIndex, List<Object> payloads) {
        HeaderHolder holder = (HeaderHolder) normalHolder;
        // Rebinds that carry a payload are ignored, since the header only shows the group name and
        // has no partial state to update.
        if (payloads == null || payloads.isEmpty()) {
            holder.bind(groups.get(sectionIndex), sectionIndex);
        }
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(activity.getLayoutInflater().inflate(R.layout.item_image_header, parent, false));
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageEntity entity;
        ImageView imageView;
        TextView markTimeView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image_view);
            // The tick is hidden once per holder, and bind never shows it again.
            itemView.findViewById(R.id.item_image_select).setVisibility(View.GONE);
            markTimeView = itemView.findViewById(R.id.item_image_mark_time);
            itemView.setOnClickListener(this);
        }

        void bind(ImageEntity entity, int groupPosition, int position) {
            this.entity = entity;
            ImageLoader.loadImage(activity, entity, imageView);
            // Non-image entries show the time label, filled from getTimestamp() through
            // DateFormatter.formatDuration. Image entries hide it, so a recycled holder drops the
            // label left by the previous entry.
            if (!entity.isImageType()) {
                markTimeView.setText(DateFormatter.formatDuration(entity.getTimestamp()));
                markTimeView.setVisibility(View.VISIBLE);
            } else {
                markTimeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the entity from the latest bind, so the returned result matches what the holder
            // currently shows.
            ImageActions.returnImageResult(activity, entity);
        }

    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_header_title);
            // Like the tick, select-all stays hidden for the holder's lifetime, because bind only
            // sets the title.
            itemView.findViewById(R.id.select_all).setVisibility(View.GONE);
        }

        void bind(ImageGroupEntity entity, int position) {
            titleView.setText(entity.getName());
        }
    }

    public void setGroups(List<ImageGroupEntity> groups) {
        this.groups = groups;
        invalidate();
    }
}
