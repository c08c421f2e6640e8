/*
 * Lists photo album groups as cards in a header-capable RecyclerView adapter, and passes a tapped
 * group to whichever host activity can take it. setGroups is the only way data comes in. It stores
 * the groups, loads the images that belong to them for the chosen display mode, and then rebinds
 * everything. Each card shows the group's cover, bucket name and item count, plus a storage badge
 * for non-system groups on an SD card. Until setGroups runs, the count is zero and getImages
 * returns null.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.GalleryGroupUtils;
import app.gallery.data.ImageDbManager;
import app.image.ImageLoader;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.PickPhotoActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.FileUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumGroupAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Passed unchanged to the image query in setGroups, and fixed for the adapter's life.
     */
    private final int displayMode;
    private List<GroupEntity> groups;
    /**
     * Derived from groups inside setGroups, so the two lists are always replaced together.
     */
    private List<ImageEntity> images;

    public AlbumGroupAdapter(BaseActivity activity, int displayMode) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.displayMode = displayMode;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after setGroups swaps the list an id follows the slot, not
        // the group.
        return position;
    }

    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumViewHolder averageViewHolder = (AlbumViewHolder) holder;
        // Only a full bind redraws the card; a partial update that carries payloads leaves the
        // card as it is.
        if (payloads == null || payloads.isEmpty()) {
            averageViewHolder.bind(this.groups.get(position));
        }
    }

    @Override
    public HeaderAdapter.HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(this.inflater.inflate(R.layout.item_album, parent, false));
    }

    public List<ImageEntity> getImages() {
        return this.images;
    }

    public void setGroups(List<GroupEntity> list) {
        this.groups = list;
        // The query runs on the calling thread before the refresh, so getImages matches the new
        // groups as soon as this returns.
        this.images = ImageDbManager.getInstance().getImagesInGroups(this.groups, this.displayMode);
        notifyDataSetChanged();
    }

    private class AlbumViewHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {
        ImageView coverView;
        ImageView checkedView;
        ImageView sdcardView;
        TextView titleView;
        TextView countView;


        void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(AlbumGroupAdapter.this.activity, groupEntity, coverView);
            // The system-group test comes first and short-circuits the storage lookup; a group
            // gets the badge only when it is not a system group and its path is on an SD card.
            int isSdcardGroup = (!GalleryGroupUtils.isSystemGroup(groupEntity) && FileUtil.isOnSdCard(AlbumGroupAdapter.this.activity, groupEntity.getPath())) ? 1 : 0;
            sdcardView.setVisibility(isSdcardGroup != 0 ? View.VISIBLE : View.GONE);
            countView.setText(String.valueOf(groupEntity.getCount()));
            titleView.setText(groupEntity.getBucketName());
        }

        AlbumViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.album_item_image);
            checkedView = (ImageView) view.findViewById(R.id.album_item_checked);
            // Hidden here and never shown anywhere in this class, so album cards have no checked
            // state.
            checkedView.setVisibility(View.GONE);
            sdcardView = (ImageView) view.findViewById(R.id.album_item_sdcard);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            countView = (TextView) view.findViewById(R.id.album_item_extra);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder that is no longer bound reports a negative position, and returning early
            // keeps groups.get from going out of range.
            if (position < 0) {
                return;
            }
            // A host that is neither of these two activities gets no reaction to the tap.
            if (activity instanceof AddSelectPictureActivity) {
                ((AddSelectPictureActivity) activity).onGroupSelected(groups.get(position));
            } else if (activity instanceof PickPhotoActivity) {
                ((PickPhotoActivity) activity).selectGroup(groups.get(position));
            }
        }
    }
}
