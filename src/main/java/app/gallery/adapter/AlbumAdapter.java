/*
 * Shows album groups in a grid under an optional header and lets the user pick albums through a
 * shared GroupSelection. setGroups stores the caller's list and rebinds every row, and each row's
 * holder reads its group from that list, loads the cover and paints its selection state. A click
 * either opens the album screen or toggles the group in the selection. Every selection change
 * repaints all rows with the "check" payload, so bindItemView only updates the check mark and
 * dimming instead of reloading covers. The group with id 5 is locked: it can't be picked and is
 * dimmed while selection is on.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.ads.GalleryGroupUtils;
import app.ads.GroupSelection;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * Held as given by setGroups and not copied, so later edits to the caller's list show up here;
     * it stays null until setGroups is first called.
     */
    private List<GroupEntity> groups;
    private final GroupSelection selection;
    /**
     * Passed through unchanged to the album screen when a row is opened outside selection mode.
     */
    private int sourceMode;

    @Override
    public int getDataCount() {
        List<GroupEntity> list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    private void refresh() {
        // The "check" payload sends each row down the partial path of bindItemView. The range
        // covers the header row too when one is set, and the base class skips binding it.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumItemViewHolder itemViewHolder = (AlbumItemViewHolder) holder;
        // No payload means a full bind of the group at this data index; any payload, such as
        // "check" from refresh, only repaints the selection look.
        if (payloads == null || payloads.isEmpty()) {
            itemViewHolder.bind(this.groups.get(position));
        } else {
            itemViewHolder.updateSelection();
        }
    }

    @Override
    public HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        return new AlbumItemViewHolder(this.inflater.inflate(R.layout.item_album, null));
    }

    private class AlbumItemViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {
        GroupEntity group;
        ImageView imageView;
        ImageView checkedView;
        ImageView sdcardView;
        TextView titleView;
        TextView extraView;

        AlbumItemViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.album_item_image);
            checkedView = (ImageView) view.findViewById(R.id.album_item_checked);
            sdcardView = (ImageView) view.findViewById(R.id.album_item_sdcard);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            extraView = (TextView) view.findViewById(R.id.album_item_extra);

            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(AlbumAdapter.this.activity, groupEntity, this.imageView);
            // The SD card badge shows only for a non-system group whose path FileUtil.isOnSdCard
            // accepts.
            this.sdcardView.setVisibility((GalleryGroupUtils.isSystemGroup(groupEntity) || !com.lb.library.FileUtil.isOnSdCard(AlbumAdapter.this.activity, groupEntity.getPath())) ? ImageView.GONE : View.VISIBLE);
            this.extraView.setText(AlbumAdapter.this.activity.getString(R.string.selected_count, Integer.valueOf(groupEntity.getCount())));
            this.titleView.setText(groupEntity.getBucketName());
            // The group must be stored before updateSelection, which reads it to check membership
            // and the lock.
            this.group = groupEntity;
            updateSelection();
        }

        public void onClick(View view) {
            // Outside selection mode a click opens the album with the adapter's source mode;
            // inside it, a click on a locked group does nothing.
            if (!AlbumAdapter.this.selection.isEnabled()) {
                AlbumImageActivity.startWithType(AlbumAdapter.this.activity, this.group, AlbumAdapter.this.sourceMode);
            } else if (!AlbumAdapter.this.isLocked(this.group.getId())) {
                // The listener sits on itemView, whose selected flag updateSelection keeps equal
                // to the group's membership, so inverting it toggles the group.
                boolean isSelected = !view.isSelected();
                AlbumAdapter.this.selection.updateSelection(this.group, isSelected);
                AlbumAdapter.this.refresh();
            }
        }

        public boolean onLongClick(View view) {
            // A long press acts only while selection is off. It turns selection on and then either
            // selects this group, or, for a locked group, just repaints so the check marks appear
            // and reports the long press as unhandled.
            if (!AlbumAdapter.this.selection.isEnabled()) {
                AlbumAdapter.this.selection.setEnabled(true);
                if (AlbumAdapter.this.isLocked(this.group.getId())) {
                    AlbumAdapter.this.refresh();
                    return false;
                }
                AlbumAdapter.this.selection.updateSelection(this.group, true);
                AlbumAdapter.this.refresh();
            }
            return true;
        }

        void updateSelection() {
            boolean isEnabled = AlbumAdapter.this.selection.isEnabled();
            float alpha = 1.0f;
            // With selection on, every row shows its check mark; unlocked rows stay opaque and
            // locked ones drop to 0.4 alpha. With selection off, the check mark hides and alpha
            // returns to 1.
            if (isEnabled) {
                boolean contains = AlbumAdapter.this.selection.contains(this.group);
                this.itemView.setSelected(contains);
                this.checkedView.setVisibility(ImageView.VISIBLE);
                this.checkedView.setSelected(contains);
                if (!AlbumAdapter.this.isLocked(this.group.getId())) {
                    this.itemView.setAlpha(1.0f);
                    this.checkedView.setSelected(contains);
                    this.itemView.setSelected(AlbumAdapter.this.selection.contains(this.group));
                    return;
                }
                alpha = 0.4f;
            } else {
                this.checkedView.setVisibility(ImageView.GONE);
            }
            this.itemView.setAlpha(alpha);
        }
    }

    public AlbumAdapter(BaseActivity albumActivity, GroupSelection groupSelection, int sourceMode) {
        activity = albumActivity;
        inflater = albumActivity.getLayoutInflater();
        selection = groupSelection;
        this.sourceMode = sourceMode;
    }

    public void reload() {
        refresh();
    }

    public List<GroupEntity> getGroups() {
        List<GroupEntity> list = this.groups;
        return list == null ? new ArrayList() : list;
    }

    /**
     * Returns how many groups are not locked by subtracting the locked count from the total. For
     * example, ids 1, 5 and 7 give 3 - 1 = 2. groups must be non-null here.
     */
    public int countLocked() {
        List<GroupEntity> groupList = new ArrayList<>(this.groups);
        int count = 0;
        for (GroupEntity group : groupList) {
            if (isLocked(group.getId())) count++;
        }
        return groups.size() - count;
    }

    /**
     * In this adapter only id 5 counts as locked.
     */
    boolean isLocked(int id) {
        return id == 5;
    }

    public void setGroups(List<GroupEntity> list) {
        // Rebinds every row, since the new list can differ in both length and order.
        groups = list;
        notifyDataSetChanged();
    }
}
