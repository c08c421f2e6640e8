/*
 * Backs one RecyclerView list with a picture section and an album section, each opened by a
 * divider row with an expand toggle, and runs two selection modes that exclude each other. setData
 * loads the full lists, then updateDisplayItems trims each section to its collapsed size and fixes
 * where the two divider rows sit. getItemViewType, getDataCount and the holders' position helpers
 * all read those divider positions, so updateDisplayItems must run before every notify call. A
 * long press on a picture starts image selection and a long press on an album starts album
 * selection; while either is active, the other section is dimmed and ignores taps. Selection
 * changes rebind rows with a "check" payload, which refreshes check marks without reloading
 * thumbnails.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.event.Loader;
import app.gallery.event.MainThreadBus;
import app.image.ImageLoader;
import app.ads.GroupSelection;
import app.ads.ImageSelection;
import app.core.AppPreferences;
import app.core.CountFormatter;
import app.core.DateFormatter;
import app.core.ViewUtils;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.FileUtil;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

public class ImageAlbumAdapter extends HeaderAdapter implements SlidingSelectLayout.OnSlideListener {
    /**
     * Image selection. Its selection mode is the picture-side mode, and it also decides whether
     * album rows are dimmed.
     */
    private final ImageSelection selector;
    /**
     * Album selection. It is only switched on by a long press on an album while image selection
     * mode is off.
     */
    private final GroupSelection groupSelector;
    /**
     * Full picture list from setData. displayImages is always a prefix of it, so holders index
     * this list directly.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * Album passed on to the picture preview when a picture is opened outside selection mode.
     */
    private final GroupEntity group;
    private final BaseActivity activity;
    private final List<GroupEntity> groups = new ArrayList<>();
    /**
     * The pictures actually shown: all of them when expanded or few, otherwise only the first
     * columns times three.
     */
    private final List<ImageEntity> displayImages = new ArrayList<>();
    private final List<GroupEntity> displayGroups = new ArrayList<>();
    /**
     * Flipped by the picture divider's expand button and kept across setData calls.
     */
    private boolean imagesExpanded;
    private boolean albumsExpanded;
    /**
     * Supplies the RecyclerView looked up during slide selection; it stays null until
     * setSlidingLayout gets a non-null layout.
     */
    private SlidingSelectLayout slidingLayout;

    public ImageAlbumAdapter(BaseActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        this.selector = new ImageSelection();
        this.groupSelector = new GroupSelection();
        setHasStableIds(false);
    }

    /**
     * Registers this adapter as the slide listener, so recordSelectState and updateSelectedItem
     * are only called after slidingLayout is set. A null argument is ignored and keeps any earlier
     * layout.
     */
    public void setSlidingLayout(SlidingSelectLayout slidingLayout) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setOnSlideListener(this);
        }
    }

    /**
     * Image selection mode takes precedence. When it is on, true selects every picture in images
     * (not just the displayed ones) and false clears the selection. Otherwise the same is applied
     * to albums if album selection is enabled. With neither mode active, only the rebind happens.
     */
    public void setAllChecked(boolean checked) {
        if (selector.isSelectionMode()) {
            if (!checked) {
                selector.clearSelection();
            } else {
                selector.setImages(images);
            }
        } else if (groupSelector.isEnabled()) {
            if (!checked) {
                groupSelector.clearSelection();
            } else {
                groupSelector.setSelected(groups);
            }
        }
        notifyCheckChanged();
    }

    /**
     * Empties the pictures but keeps the albums; updateDisplayItems then moves the album divider
     * to position 0.
     */
    public void clearImages() {
        images.clear();
        updateDisplayItems();
        notifyDataSetChanged();
    }

    public GroupSelection getGroupSelector() {
        return groupSelector;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public ImageSelection getSelector() {
        return selector;
    }

    /**
     * Adapter positions of the two divider rows, or -1 when that section is empty. Only
     * updateDisplayItems sets them.
     */
    private int imageHeaderPosition = -1;
    private int albumHeaderPosition = -1;

    /**
     * Example with 4 columns, so the picture limit is 12. With 20 pictures and 5 albums, both
     * collapsed, displayImages holds 12 and the picture divider is at 0. Pictures fill positions 1
     * to 12, the album divider lands at 13, and the first 3 albums fill 14 to 16. With no
     * pictures, the album divider moves to 0.
     */
    private void updateDisplayItems() {
        displayImages.clear();
        displayGroups.clear();
        imageHeaderPosition = -1;
        albumHeaderPosition = -1;
        // collapsed sections show three rows of pictures and three albums
        int limitedPictureCount = AppPreferences.getInstance().getImageColumn() * 3;
        if (imagesExpanded || images.size() <= limitedPictureCount) {
            displayImages.addAll(images);
        } else {
            displayImages.addAll(images.subList(0, limitedPictureCount));
        }
        if (!displayImages.isEmpty()) {
            imageHeaderPosition = 0;
        }
        if (albumsExpanded || groups.size() <= 3) {
            displayGroups.addAll(groups);
        } else {
            displayGroups.addAll(groups.subList(0, 3));
        }
        if (!displayGroups.isEmpty()) {
            // The +1 accounts for the picture divider row itself.
            albumHeaderPosition = imageHeaderPosition == 0 ? displayImages.size() + 1 : 0;
        }
    }

    /**
     * True only for album rows; always false when the album section is empty.
     */
    public boolean isAfterAlbumHeader(int position) {
        return albumHeaderPosition >= 0 && position > albumHeaderPosition;
    }

    public boolean isHeaderPosition(int position) {
        return position == imageHeaderPosition || position == albumHeaderPosition;
    }

    /**
     * The "check" payload makes bindItemView skip the full picture bind and only refresh selection
     * state.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not reach the adapter.
     * Selections are pruned to items still present before the display lists are rebuilt.
     */
    public void setData(List<ImageEntity> tmpImages, List<GroupEntity> tmpGroups) {
        images.clear();
        images.addAll(tmpImages);
        groups.clear();
        groups.addAll(tmpGroups);
        selector.retainAll(tmpImages);
        groupSelector.retainSelected(tmpGroups);
        updateDisplayItems();
        notifyDataSetChanged();
    }

    /**
     * Turns album selection off and rebinds every row, so pictures return to full opacity and
     * album check marks hide.
     */
    public void clearGroupSelection() {
        groupSelector.setEnabled(false);
        notifyCheckChanged();
    }

    /**
     * Leaves image selection mode and rebinds, which hides the picture check marks and undims the
     * albums.
     */
    public void clearImageSelection() {
        selector.setSelectionMode(false);
        notifyCheckChanged();
    }

    @Override
    public void onSelectRangeChanged(int startSelectPosition, int endSelectPosition) {

    }

    /**
     * Check state fixed at the start of a slide: the inverse of the first touched cell. This way a
     * slide either selects or deselects every cell it crosses.
     */
    private boolean lastCheckState = false;

    /**
     * Applies the state chosen in recordSelectState to each image cell the finger passes over.
     * Positions without a laid-out view are skipped.
     */
    @Override
    public void updateSelectedItem(int position) {
        if (!selector.isSelectionMode()) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }

        View view = lm.findViewByPosition(position);
        if (view == null) {
            return;
        }

        // Divider and album rows pass the lookups above but fail this holder check, so they are
        // left alone.
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).setChecked(lastCheckState);
        }
    }

    @Override
    public void onSelectEnd() {
    }

    /**
     * Called when a slide starts. If image selection mode is off or the start cell has no view, it
     * returns early and lastCheckState keeps its previous value.
     */
    @Override
    public void recordSelectState(int position) {
        if (!selector.isSelectionMode()) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) slidingLayout.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }

        View view = lm.findViewByPosition(position);
        if (view == null) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof ImageViewHolder) {
            // Example: if the first cell is unchecked, this becomes true and every cell crossed
            // afterwards gets checked.
            lastCheckState = !((ImageViewHolder) holder).selectView.isSelected();
        }
    }

    /**
     * Divider row for either section. Type 1 is the picture divider and any other type is treated
     * as the album divider; createItemView only passes 1 or 3.
     */
    private class DividerViewHolder extends HeaderViewHolder implements View.OnClickListener {

        int type;
        TextView titleView;
        TextView expandView;

        public DividerViewHolder(View view, int type) {
            super(view);
            this.type = type;
            titleView = (TextView) view.findViewById(R.id.item_divide_title);
            titleView.setText(type == 1 ? R.string.picture : R.string.albums);
            expandView = (TextView) view.findViewById(R.id.item_divide_expan);
            expandView.setOnClickListener(this);
        }

        /**
         * Hides the toggle (alpha 0) when the section already fits its collapsed size. Greys and
         * disables it while the other section's selection mode is on, and otherwise shows it
         * enabled. With 3 columns, 9 pictures hide the picture toggle and 10 show it.
         */
        public void updateExpandAlpha() {
            if ((type == 1 && images.size() <= AppPreferences.getInstance().getImageColumn() * 3) || (type == 3 && groups.size() <= 3)) {
                expandView.setAlpha(0F);
            } else if ((type == 1 && groupSelector.isEnabled()) || (type == 3 && selector.isSelectionMode())) {
                expandView.setEnabled(false);
                expandView.setAlpha(0.2F);
            } else {
                expandView.setEnabled(true);
                expandView.setAlpha(1F);
            }
        }

        @Override
        public void onClick(View v) {
            // The view's selected flag holds the expanded state; flipping it also swaps the label
            // between more and less.
            boolean expanded = !expandView.isSelected();
            expandView.setSelected(expanded);
            expandView.setText(expanded ? R.string.restore_less : R.string.expan_more);
            if (type == 1) {
                imagesExpanded = expanded;
            } else {
                albumsExpanded = expanded;
            }
            // A full rebuild is needed because expanding or collapsing pictures shifts the album
            // divider and every album row.
            updateDisplayItems();
            notifyDataSetChanged();
        }
    }

    /**
     * Positions double as ids; stable ids are switched off in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ImageViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageEntity image;
        ImageView selectView, imageView;
        TextView markTimeView;

        ImageViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_image_view);
            selectView = (ImageView) view.findViewById(R.id.item_image_select);
            markTimeView = (TextView) view.findViewById(R.id.item_image_mark_time);
            selectView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void setSelectedState(boolean selected) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setSelected(selected);
        }

        /**
         * Skips binding when the computed index is out of range, which leaves the previous content
         * in the views. Entries that are not image type show their timestamp formatted as a
         * duration over the thumbnail.
         */
        void bind() {
            int position = getImagePosition();
            if (position < images.size()) {
                image = images.get(position);
                ImageLoader.loadImage(activity, image, imageView);
                if (!image.isImageType()) {
                    markTimeView.setText(DateFormatter.formatDuration(image.getTimestamp()));
                    markTimeView.setVisibility(View.VISIBLE);
                } else {
                    markTimeView.setVisibility(View.GONE);
                }
                updateSelectState();
            }
        }

        /**
         * Writes the choice to the selector first, then updates the check view at once and
         * requests a "check" rebind of this row.
         */
        void setChecked(boolean checked) {
            selector.select(image, checked);
            selectView.setSelected(checked);
            notifyItemChanged(getAdapterPosition(), "check");
            setSelectedState(checked);
        }

        /**
         * Subtracts one for the picture divider when it exists, so adapter position 1 maps to
         * picture 0.
         */
        int getImagePosition() {
            return imageHeaderPosition >= 0 ? getAdapterPosition() - 1 : getAdapterPosition();
        }

        /**
         * Pictures are dimmed to 0.2 while album selection is on. Otherwise their check mark is
         * shown only in image selection mode, reflecting the selector.
         */
        void updateSelectState() {
            if (groupSelector.isEnabled()) {
                ViewUtils.setAlpha(itemView, 0.2F);
            } else {
                ViewUtils.setAlpha(itemView, 1.0F);
                if (selector.isSelectionMode()) {
                    setSelectedState(selector.isSelected(image));
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Ignored while album selection is on. Tapping the check mark toggles selection. A tap
         * elsewhere opens the preview over the full images list, with the selector attached when
         * in selection mode.
         */
        @Override
        public void onClick(View v) {
            if (groupSelector.isEnabled()) {
                return;
            }
            if (v == selectView) {
                setChecked(!v.isSelected());
            } else {
                if (selector.isSelectionMode()) {
                    PhotoPreviewActivity.startWithSelector(activity, images, selector, getImagePosition());
                } else {
                    if (activity instanceof SearchActivity) {
                        // In the search screen, a Loader event is posted on the bus before the
                        // preview opens.
                        MainThreadBus.getInstance().post(Loader.create());
                    }

                    PhotoPreviewActivity.start(activity, images, getImagePosition(), group);
                }
            }
        }

        /**
         * Starts image selection with this picture checked, unless album selection is on or image
         * selection is already active. It returns true in every case, so the press is consumed.
         */
        @Override
        public boolean onLongClick(View anchor) {
            if (!groupSelector.isEnabled()) {
                if (!selector.isSelectionMode()) {
                    selector.setSelectionMode(true);
                    selector.select(image, true);
                    notifyCheckChanged();
                }
            }
            return true;
        }
    }

    /**
     * Counts the divider rows plus the displayed items; in the 12-picture, 3-album example above
     * this is 2 + 12 + 3 = 17.
     */
    @Override
    protected int getDataCount() {
        int count = 0;
        if (imageHeaderPosition == 0) {
            count += 1;
        }
        if (albumHeaderPosition >= 0) {
            count += 1;
        }
        return count + displayImages.size() + displayGroups.size();
    }

    // 1: picture header, 2: picture, 3: album header, 4: album
    @Override
    public int getItemViewType(int position) {
        if (position == imageHeaderPosition) {
            return 1;
        }
        if (position == albumHeaderPosition) {
            return 3;
        }
        // Every row after the album divider is an album. Any other non-divider row is a picture,
        // including all rows when there are no albums.
        if (albumHeaderPosition >= 0 && position > albumHeaderPosition) {
            return 4;
        }
        return 2;
    }

    @Override
    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof DividerViewHolder) {
            ((DividerViewHolder) holder).updateExpandAlpha();
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // The thumbnail is reloaded only on a bind without payload; payload rebinds refresh
            // only the selection state.
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bind();
            }
            imageHolder.updateSelectState();
        } else if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).bind();
        }
    }

    @Override
    public HeaderViewHolder createItemView(ViewGroup parent, int type) {
        if (type == 1 || type == 3) {
            // Both divider types share one layout; the type decides the title and which flag the
            // toggle drives.
            return new DividerViewHolder(activity.getLayoutInflater().inflate(R.layout.item_search_divide, null), type);
        }
        if (type == 4) {
            return new AlbumViewHolder(activity.getLayoutInflater().inflate(R.layout.item_album, parent, false));
        }
        return new ImageViewHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    private class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView cover, checkView, sdcardView;
        TextView titleView;
        TextView extraView;
        GroupEntity group;

        AlbumViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.album_item_image);
            checkView = (ImageView) view.findViewById(R.id.album_item_checked);
            sdcardView = (ImageView) view.findViewById(R.id.album_item_sdcard);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            extraView = (TextView) view.findViewById(R.id.album_item_extra);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind() {
            int position = getAlbumPosition();
            if (position < groups.size()) {
                group = groups.get(position);

                // The cover path is kept as the view's tag, so rebinding the same album, as a
                // "check" payload does, skips reloading the cover.
                if (!group.getPath().equals(cover.getTag())) {
                    ImageLoader.loadGroupCover(activity, group, cover);
                    cover.setTag(group.getPath());
                }

                // The SD card badge is shown only for albums whose path FileUtil reports as being
                // on the SD card.
                boolean isSdcard = FileUtil.isOnSdCard(activity, group.getPath());
                sdcardView.setVisibility(isSdcard ? View.VISIBLE : View.GONE);

                extraView.setText(CountFormatter.format(group.getCount()));
                titleView.setText(group.getBucketName());
                updateState();
            }
        }

        /**
         * Skips the album divider and, when pictures are shown, the picture divider and every
         * displayed picture. In the example above, header is 1 + 12 + 1 = 14, so adapter position
         * 14 is album 0.
         */
        int getAlbumPosition() {
            int header = 1;
            if (imageHeaderPosition >= 0) {
                header += displayImages.size() + 1;
            }
            return getAdapterPosition() - header;
        }

        /**
         * Albums are dimmed while image selection is on. In album selection mode, both the row and
         * its check view mirror whether this album is in groupSelector.
         */
        void updateState() {
            if (selector.isSelectionMode()) {
                ViewUtils.setAlpha(itemView, 0.2F);
            } else {
                ViewUtils.setAlpha(itemView, 1.0F);
                if (groupSelector.isEnabled()) {
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setSelected(groupSelector.contains(group));
                    itemView.setSelected(groupSelector.contains(group));
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (selector.isSelectionMode()) {
                return;
            }
            if (groupSelector.isEnabled()) {
                // itemView's selected flag was set from groupSelector in updateState, so inverting
                // it toggles this album.
                boolean select = !v.isSelected();
                groupSelector.updateSelection(group, select);
                notifyCheckChanged();
            } else {
                AlbumImageActivity.start(activity, group);
            }
        }

        @Override
        public boolean onLongClick(View anchor) {
            if (!selector.isSelectionMode()) {
                if (!groupSelector.isEnabled()) {
                    groupSelector.setEnabled(true);
                    groupSelector.updateSelection(group, true);
                    notifyCheckChanged();
                }
            }
            return true;
        }
    }

}
