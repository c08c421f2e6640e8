/*
 * Shows a grid of privacy albums, each cell with a cover, a bucket name and a count. `setAlbums`
 * replaces the list and rebinds every cell. `setEnabledState` sends a "check" payload, so
 * `bindItemView` only changes each cell's alpha and does not reload covers. While the shared
 * `enabled` flag is false, taps do nothing. Otherwise a tap on a cell opens `AlbumPrivacyActivity`
 * for that bucket, and a tap on the more button opens a popup whose choices are handed to the
 * `GroupActionListener`. The last opened popup is kept so `dismissMenu` can close it.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.gallery.menu.BaseListPopupWindow;
import app.gallery.menu.ItemOptionsPopupWindow;
import app.gallery.menu.PopupItem;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.DrawableUtil;
import com.lb.library.ViewUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class AlbumPrivacyAdapter extends HeaderAdapter {
    private final BaseActivity activity;
    private final PrivacyPhotoAdapter.GroupActionListener listener;
    private final LayoutInflater inflater;
    /**
     * Held by reference and null until `setAlbums` runs; `getDataCount` reports zero while it is
     * null.
     */
    private List<GroupEntity> albums;
    /**
     * Only the most recently opened popup is kept, so `dismissMenu` reaches that one alone.
     */
    private ItemOptionsPopupWindow popupMenu;
    /**
     * Shared by every holder: false dims each cell to 0.3 alpha and makes `onClick` ignore taps on
     * both the cell and its more button.
     */
    private boolean enabled = true;

    AlbumPrivacyAdapter(BaseActivity activity, PrivacyPhotoAdapter.GroupActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    protected int getDataCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void bindItemView(HeaderAdapter.HeaderViewHolder holder, int position, List<Object> payload) {
        // `createItemView` only ever builds `AlbumViewHolder`, so this cast holds for every item.
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // Any non-empty payload, such as the "check" payload sent by `setEnabledState`, takes the
        // light path: only alpha changes, and the cover, title and count stay as last bound.
        boolean hasPayload = payload != null && !payload.isEmpty();
        if (hasPayload) {
            albumHolder.updateEnabledAlpha();
        } else {
            albumHolder.bindAlbum(albums.get(position));
        }
    }

    @Override
    public HeaderAdapter.HeaderViewHolder createItemView(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(
                inflater.inflate(R.layout.item_album_privacy, parent, false)
        );
    }

    public void dismissMenu() {
        if (null != popupMenu) {
            popupMenu.onDismiss();
        }
    }

    /**
     * The list and the enabled flag are set together before a full rebind, so every cell reloads
     * its cover with the new alpha.
     */
    public void setAlbums(List<GroupEntity> albums, boolean enabled) {
        this.albums = albums;
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        // The "check" payload routes each item through `updateEnabledAlpha` rather than
        // `bindAlbum`.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    private class AlbumViewHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener, BaseListPopupWindow.OnItemSelectedListener {
        ImageView cover;
        TextView titleView;
        TextView countView;
        GroupEntity album;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_item_image);
            titleView = itemView.findViewById(R.id.album_item_title);
            countView = itemView.findViewById(R.id.album_item_extra);
            View moreView = itemView.findViewById(R.id.album_item_more);
            moreView.setOnClickListener(this);
            ViewUtil.setBackground(moreView, DrawableUtil.createSelectorDrawable(0, 570425344));
            itemView.setOnClickListener(this);
        }

        // albums are dimmed while the image grid is in selection mode
        private void updateEnabledAlpha() {
            itemView.setAlpha(enabled ? 1.0F : 0.3F);
        }

        public void bindAlbum(GroupEntity album) {
            ImageLoader.loadGroupCover(activity, album, cover);
            countView.setText(activity.getString(R.string.selected_count, album.getCount()));
            titleView.setText(album.getBucketName());
            // Kept so the click and popup handlers act on whichever album this recycled holder
            // currently shows.
            this.album = album;
            updateEnabledAlpha();
        }

        @Override
        public void onClick(View view) {
            if (!enabled) {
                return;
            }
            if (view.getId() == R.id.album_item_more) {
                // A new popup is created on every tap and replaces the field, which is what
                // `dismissMenu` later closes.
                popupMenu = new ItemOptionsPopupWindow(activity, this);
                popupMenu.show(view);
            } else {
                AlbumPrivacyActivity.launch(activity, album.getBucketName());
            }
        }

        @Override
        public void onItemSelected(PopupItem item, View view) {
            // Choices are matched by string resource id; an id outside these three, or a null
            // listener, leads to no action.
            if (item.getId() == R.string.main_rename) {
                if (listener != null) {
                    listener.onRename(album);
                }
            } else if (item.getId() == R.string.delete) {
                if (listener != null) {
                    listener.onDelete(album);
                }
            } else if (item.getId() == R.string.main_unencrypt) {
                if (listener != null) {
                    listener.onUnencrypt(album);
                }
            }
        }
    }
}
