/*
 * Drives the privacy list, which has an optional folder section followed by a picture section.
 * When groups exist, section 0 holds one row that nests an `AlbumPrivacyAdapter` grid; the image
 * section holds one cell per image. `setData` copies the lists, narrows any selection and
 * invalidates. Selection lives in `ImageSelection`. A long press enters selection mode, the
 * checkbox toggles single items, and drags through `SlidingSelectLayout` call `recordSelectState`
 * first, then `updateSelectedItem` for each item crossed. Mode changes broadcast a "check"
 * payload, so holders refresh checkboxes and album dimming without reloading thumbnails.
 * `setSlidingSelectLayout` must run before any drag callback, because those callbacks dereference
 * the layout.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.ads.ImageSelection;
import app.core.DateFormatter;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SelectionListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class PrivacyPhotoAdapter extends SectionedAdapter<RecyclerView.ViewHolder>
        implements SelectionListener, SlidingSelectLayout.OnSlideListener {

    /**
     * Handed down to `AlbumPrivacyAdapter`, which calls it from the album popup menu.
     */
    public interface GroupActionListener {
        void onRename(GroupEntity group);

        void onUnencrypt(GroupEntity group);

        void onDelete(GroupEntity group);
    }

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final ImageSelection selectionManager;
    private final GroupActionListener listener;

    /**
     * These are the adapter's own lists, cleared and refilled by `setData`; the getters return
     * these live lists, not snapshots.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    private final List<ImageEntity> images = new ArrayList<>();

    /**
     * Set by `setSlidingSelectLayout` and used by the drag callbacks to find the recycler view.
     */
    private SlidingSelectLayout slidingSelectLayout;
    /**
     * Created by the `FolderViewHolder` constructor and null until a folder row is built; each new
     * folder holder replaces it.
     */
    private AlbumPrivacyAdapter albumAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Decided when a drag starts in `recordSelectState`, then applied to every image the drag
     * passes over.
     */
    private boolean pendingSelectState = false;

    public PrivacyPhotoAdapter(BaseActivity activity, GroupActionListener listener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.selectionManager = new ImageSelection();
        this.listener = listener;
    }

    public void setSlidingSelectLayout(SlidingSelectLayout layout) {
        if (null == layout) {
            return;
        }
        this.slidingSelectLayout = layout;
        layout.setOnSlideListener(this);
    }

    /**
     * Always leaves selection mode on. With true, every current image is put into the selection
     * (select all); with false, the selection is cleared while the mode stays on.
     */
    public void setSelectionMode(boolean selected) {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
        }
        if (!selected) {
            selectionManager.clearSelection();
        } else {
            selectionManager.setImages(images);
        }
        refreshCheckState();
    }

    public void dismissAlbumMenu() {
        if (null != albumAdapter) {
            albumAdapter.dismissMenu();
        }
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    public int getGroupItemCount() {
        return groups.size() > 0 ? groups.size() + 1 : 0;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public ImageSelection getSelectionManager() {
        return selectionManager;
    }

    /**
     * View type 2 is the single folder row that holds the album grid.
     */
    public boolean isFolderPosition(int position) {
        return getItemViewType(position) == 2;
    }

    /**
     * The "check" payload makes `bindItemViewHolder` take its update paths, so thumbnails and
     * album covers are not reloaded.
     */
    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setData(List<GroupEntity> groups, List<ImageEntity> images) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.images.clear();
        this.images.addAll(images);
        // Outside selection mode the selection is left untouched; inside it, `retainAll` is
        // applied against the refreshed image list.
        if (selectionManager.isSelectionMode()) {
            selectionManager.retainAll(this.images);
        }
        invalidate();
    }

    public void enterSelectMode() {
        selectionManager.setSelectionMode(true);
        refreshCheckState();
    }

    public void exitSelectMode() {
        selectionManager.setSelectionMode(false);
        refreshCheckState();
    }

    @Override
    public void onSelectRangeChanged(int start, int end) {
    }

    @Override
    public void updateSelectedItem(int position) {
        // Ignored outside selection mode. It also stops when the position has no laid-out view or
        // does not hold an image cell, so headers and the folder row are never changed by a drag.
        if (!selectionManager.isSelectionMode()) {
            return;
        }
        RecyclerView recyclerView = slidingSelectLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        View targetView = layoutManager.findViewByPosition(position);
        if (null == targetView) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(targetView);
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            holder.setItemSelected(pendingSelectState);
        }
    }

    @Override
    public void onSelectEnd() {
    }

    /**
     * Runs at the start of a drag and, under the same guards as `updateSelectedItem`, fixes the
     * state that the drag will apply.
     */
    @Override
    public void recordSelectState(int position) {
        if (!selectionManager.isSelectionMode()) {
            return;
        }
        RecyclerView recyclerView = slidingSelectLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        View targetView = layoutManager.findViewByPosition(position);
        if (null == targetView) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(targetView);
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            // a slide that starts on an item toggles it, the rest of the slide follows this state
            pendingSelectState = !holder.checkBox.isSelected();
        }
    }

    @Override
    public String getGroupHeaderTitle(int section) {
        int[] position = locate(section);
        return (groups.isEmpty() || position[0] != 0)
                ? activity.getResources().getString(R.string.picture)
                : activity.getResources().getString(R.string.folder);
    }

    // 1: section header, 2: folder row, 3: image
    @Override
    public int getItemViewType(int position) {
        // As used here, `locate` yields the section and the index within it, with index -1 marking
        // the section header. Example with 2 groups and 5 images: position 0 is the folder header
        // (1), position 1 is the folder row (2), position 2 is the picture header (1), and
        // positions 3 to 7 are images (3).
        int[] targetLocation = locate(position);
        if (targetLocation[1] == -1) {
            return 1;
        }
        if (!groups.isEmpty() && targetLocation[0] == 0) {
            return 2;
        }
        return 3;
    }

    @Override
    public int getSectionItemCount(int section) {
        // The folder section always has one item, because the whole album grid sits in one row.
        // Without groups, section 0 is the image section.
        return (!groups.isEmpty() && section == 0) ? 1 : images.size();
    }

    @Override
    public int getSectionCount() {
        // Example: 3 groups and no images give 1 section; no groups and 4 images give 1; both
        // lists empty give 0.
        if (!groups.isEmpty() && !images.isEmpty()) {
            return 2;
        }
        return (groups.isEmpty() && images.isEmpty()) ? 0 : 1;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, List payload) {
        // Section 0 is the folder row only while groups exist; otherwise every section here is
        // images.
        if (!groups.isEmpty() && section == 0) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            boolean hasPayload = payload != null && !payload.isEmpty();
            if (hasPayload) {
                folderHolder.updateAlbumsCheck();
            } else {
                folderHolder.bindAlbums();
            }
        } else {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            boolean hasPayload = payload != null && !payload.isEmpty();
            if (hasPayload) {
                // With a payload, only the checkbox is refreshed. A full bind also checks that the
                // position is inside the image list.
                imageHolder.updateCheck(images.get(position));
            } else if (position < images.size()) {
                imageHolder.bind(images.get(position));
            }
        }
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, List payload) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.title.setText(
                (groups.isEmpty() || section != 0) ? R.string.picture : R.string.folder
        );
        // The first section shows no divider, so the list starts without a line above it.
        headerHolder.divider.setVisibility(section == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every type other than 2 gets an image cell; headers come from `createHeaderViewHolder`.
        if (viewType == 2) {
            return new FolderViewHolder(
                    inflater.inflate(R.layout.item_privacy_folder, parent, false)
            );
        }
        return new ImageViewHolder(
                inflater.inflate(R.layout.item_image, parent, false)
        );
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(
                inflater.inflate(R.layout.item_privacy_header, parent, false)
        );
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView albumRecycler;

        FolderViewHolder(View itemView) {
            super(itemView);
            albumRecycler = itemView.findViewById(R.id.recyclerview);
            // Each folder holder builds its own album adapter and grid manager and stores them in
            // the outer fields, so `dismissAlbumMenu` and `getGridLayoutManager` see the latest
            // ones.
            albumAdapter = new AlbumPrivacyAdapter(activity, listener);
            albumRecycler.addItemDecoration(new GridSpacingDecoration(4));
            // 5 album columns on wide screens, 3 otherwise.
            int spanCount = ScreenUtil.isWideScreen(activity) ? 5 : 3;
            gridLayoutManager = new GridLayoutManager(activity, spanCount);
            albumRecycler.setLayoutManager(gridLayoutManager);
            albumRecycler.setAdapter(albumAdapter);
        }

        public void bindAlbums() {
            // Albums are disabled whenever image selection mode is on.
            albumAdapter.setAlbums(groups, !selectionManager.isSelectionMode());
        }

        public void updateAlbumsCheck() {
            albumAdapter.setEnabledState(!selectionManager.isSelectionMode());
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView markTime;
        ImageView checkBox;
        ImageView thumbnail;
        ImageEntity entity;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_image_view);
            checkBox = itemView.findViewById(R.id.item_image_select);
            markTime = itemView.findViewById(R.id.item_image_mark_time);
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void showCheck(boolean checked) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(checked);
        }

        public void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImage(activity, entity, thumbnail);
            if (!entity.isImageType()) {
                markTime.setVisibility(View.VISIBLE);
                markTime.setText(DateFormatter.formatDuration(entity.getTimestamp()));
            } else {
                markTime.setVisibility(View.GONE);
            }
            updateCheck(entity);
        }

        /**
         * The selection is updated first. The item is then redrawn with the "check" payload, which
         * passes through `updateCheck`.
         */
        void setItemSelected(boolean selected) {
            selectionManager.select(entity, selected);
            checkBox.setSelected(selected);
            int index = getAdapterPosition();
            notifyItemChanged(index, "check");
            showCheck(selected);
        }

        void updateCheck(ImageEntity entity) {
            // Outside selection mode the checkbox is hidden entirely.
            if (selectionManager.isSelectionMode()) {
                showCheck(selectionManager.isSelected(entity));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // In selection mode, a tap on the checkbox toggles this image, and a tap elsewhere
            // opens the preview with the selection attached. Outside the mode, a tap opens the
            // plain preview at this image's index.
            if (selectionManager.isSelectionMode()) {
                if (view == checkBox) {
                    setItemSelected(!checkBox.isSelected());
                } else {
                    PhotoPreviewActivity.startWithSelector(activity, images, selectionManager, images.indexOf(entity));
                }
            } else {
                PhotoPreviewActivity.start(activity, images, images.indexOf(entity), null);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press enters selection mode with this image selected. If selection is already
            // on, it does nothing but still consumes the event, so no click follows it.
            if (!selectionManager.isSelectionMode()) {
                selectionManager.setSelectionMode(true);
                selectionManager.select(entity, true);
                refreshCheckState();
            }
            return true;
        }
    }

    /**
     * Holds the section title and the divider that `bindHeaderViewHolder` hides for the first
     * section.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View divider;

        HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.privacy_photo_title);
            divider = itemView.findViewById(R.id.divider_line);
        }
    }
}
