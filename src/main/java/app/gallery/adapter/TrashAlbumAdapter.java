/*
 * Lists album groups from a copied list under an optional header and lets the user pick albums
 * through a shared GroupSelection. getItemViewType picks a holder for each row from its group's
 * id, createItemView inflates the matching layout, and bindItemView sends either a full bind or a
 * "check" payload repaint to that holder. A long press turns selection on, a tap toggles an
 * unlocked group, and each change repaints all rows through refresh.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.ads.GalleryGroupUtils;
import app.ads.GroupSelection;
import app.core.CountFormatter;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Album grid that keeps its own copy of the groups. A group with id 11 gets a separate row type
 * and opens the trash screen. Groups with ids 1, 2, 3 and 5, and the trash row, are locked.
 */
public class TrashAlbumAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    /**
     * Owned copy filled by setGroups, so it is never null, and later changes to the caller's list
     * don't reach it.
     */
    private final List<GroupEntity> groups = new ArrayList();
    private final GroupSelection selection;

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getDataCount() {
        return this.groups.size();
    }

    private void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        // The trash row always gets a full bind, payload or not, since it only sets a title, a
        // count and its dimming.
        if (holder instanceof TrashViewHolder) {
            ((TrashViewHolder) holder).bind(this.groups.get(position));
            return;
        }
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        if (payloads == null || payloads.isEmpty()) {
            viewHolder.bind(this.groups.get(position));
            return;
        }
        viewHolder.updateSelection();
    }

    public int getItemViewType(int position) {
        // Type 3 is neither 0 nor 2, so the grid span lookup gives the trash row one column; other
        // rows keep the base types.
        return this.groups.get(position).getId() == 11 ? 3 : super.getItemViewType(position);
    }

    @Override
    public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return new TrashViewHolder(this.activity.getLayoutInflater().inflate(R.layout.item_album_trash, parent, false));
        }
        return new AlbumViewHolder(this.activity.getLayoutInflater().inflate(R.layout.item_album, parent, false));
    }

    private class TrashViewHolder extends HeaderViewHolder implements View.OnClickListener {
        TextView extraView;
        TextView titleView;

        TrashViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            extraView = (TextView) view.findViewById(R.id.album_item_extra);
            view.setOnClickListener(this);
        }

        void bind(GroupEntity groupEntity) {
            this.titleView.setText(TrashAlbumAdapter.this.activity.getString(R.string.trash));
            this.extraView.setText(TrashAlbumAdapter.this.activity.getString(R.string.selected_count, Integer.valueOf(groupEntity.getCount())));
            // Dimmed to 0.4 while selection is on, like locked albums, and opaque otherwise.
            this.itemView.setAlpha(TrashAlbumAdapter.this.selection.isEnabled() ? 0.4f : 1.0f);
        }

        public void onClick(View view) {
            // A tap does nothing while selection is on, and this holder registers no long press
            // handler.
            if (!TrashAlbumAdapter.this.selection.isEnabled()) {
                TrashActivity.start(TrashAlbumAdapter.this.activity);
            }
        }
    }

    private class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ImageView checkedView;
        ImageView videoMarkView;
        ImageView sdcardView;
        ImageView imageView;
        TextView titleView;
        TextView extraView;

        AlbumViewHolder(View view) {
            super(view);
            checkedView = (ImageView) view.findViewById(R.id.album_item_checked);
            videoMarkView = (ImageView) view.findViewById(R.id.album_item_video_mark);
            sdcardView = (ImageView) view.findViewById(R.id.album_item_sdcard);
            imageView = (ImageView) view.findViewById(R.id.album_item_image);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            extraView = (TextView) view.findViewById(R.id.album_item_extra);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(TrashAlbumAdapter.this.activity, groupEntity, this.imageView);
            // The video mark shows only for the group with id 2.
            this.videoMarkView.setVisibility(groupEntity.getId() == 2 ? ImageView.VISIBLE : ImageView.GONE);
            this.sdcardView.setVisibility((GalleryGroupUtils.isSystemGroup(groupEntity) || !com.lb.library.FileUtil.isOnSdCard(TrashAlbumAdapter.this.activity, groupEntity.getPath())) ? ImageView.GONE : View.VISIBLE);
            // The count text comes from CountFormatter here, unlike the selected_count string the
            // trash row uses.
            this.extraView.setText(CountFormatter.format(groupEntity.getCount()));
            this.titleView.setText(groupEntity.getBucketName());
            this.group = groupEntity;
            updateSelection();
        }

        public void onClick(View view) {
            // Outside selection mode a tap opens the album; inside it, a tap on a locked group
            // does nothing.
            if (!TrashAlbumAdapter.this.selection.isEnabled()) {
                AlbumImageActivity.start(TrashAlbumAdapter.this.activity, this.group);
            } else if (!TrashAlbumAdapter.this.isLocked(this.group.getId())) {
                // Reads the check mark, which updateSelection keeps equal to the group's
                // membership, and stores the inverse.
                boolean isSelected = !this.checkedView.isSelected();
                TrashAlbumAdapter.this.selection.updateSelection(this.group, isSelected);
                TrashAlbumAdapter.this.refresh();
            }
        }

        public boolean onLongClick(View view) {
            // Acts only while selection is off. It turns selection on, then either selects this
            // group, or, for a locked group, only repaints and reports the long press as
            // unhandled.
            if (!TrashAlbumAdapter.this.selection.isEnabled()) {
                TrashAlbumAdapter.this.selection.setEnabled(true);
                if (TrashAlbumAdapter.this.isLocked(this.group.getId())) {
                    TrashAlbumAdapter.this.refresh();
                    return false;
                }
                TrashAlbumAdapter.this.selection.updateSelection(this.group, true);
                TrashAlbumAdapter.this.refresh();
            }
            return true;
        }

        void updateSelection() {
            float alpha = 1.0f;
            // With selection off, the check mark hides at full alpha. With it on, the check mark
            // shows membership; unlocked rows stay opaque with itemView's selected flag matching
            // membership, and locked rows fade to 0.4.
            if (!TrashAlbumAdapter.this.selection.isEnabled()) {
                this.checkedView.setVisibility(ImageView.GONE);
            } else {
                this.checkedView.setVisibility(ImageView.VISIBLE);
                boolean contains = TrashAlbumAdapter.this.selection.contains(this.group);
                this.checkedView.setSelected(contains);
                if (!TrashAlbumAdapter.this.isLocked(this.group.getId())) {
                    this.itemView.setAlpha(1.0f);
                    this.checkedView.setSelected(contains);
                    this.itemView.setSelected(TrashAlbumAdapter.this.selection.contains(this.group));
                    return;
                }
                alpha = 0.4f;
            }
            this.itemView.setAlpha(alpha);
        }
    }

    public TrashAlbumAdapter(BaseActivity baseActivity, GroupSelection groupSelection, int sourceMode) {
        activity = baseActivity;
        selection = groupSelection;
    }

    /**
     * Only repaints selection state through refresh; the group list itself is not reread.
     */
    public void reload() {
        refresh();
    }

    /**
     * Returns the internal list itself, so callers keep seeing later setGroups changes.
     */
    public List<GroupEntity> getGroups() {
        return this.groups;
    }

    /**
     * Returns how many groups are not locked. For example, 6 groups with ids 1, 2, 7, 8, 9 and 11
     * give 3.
     */
    public int countLocked() {
        List<GroupEntity> groupList = new ArrayList<>(groups);
        int count = 0;
        for (GroupEntity group : groupList) {
            if (isLocked(group.getId())) count++;
        }
        return groups.size() - count;
    }

    public boolean isLocked(int id) {
        return id == 1
                || id == 5
                || id == 2
                || id == 3
                || id == 11;
    }

    public void setGroups(List<GroupEntity> list) {
        // Replaces the contents rather than the reference, so a list taken from getGroups keeps
        // tracking the adapter.
        groups.clear();
        groups.addAll(list);
        notifyDataSetChanged();
    }
}
