/*
 * Holds the user's image selection as an ordered list, together with a selection-mode flag, and
 * reports changes to one optional listener. select, toggle and updateSelection remove an entry
 * before re-adding it, so re-selecting moves it to the end and getLastSelected returns the most
 * recent pick. Every list mutator fires onCountChanged with the new size, and toggle also fires
 * onChanged. Leaving selection mode empties the list and reports only onModeChanged.
 */
package app.ads;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ImageSelection {
    /**
     * Kept in selection order. Each entity appears once unless an argument list itself repeats it.
     * After updateSelection runs, this field holds the LinkedList built by subtractList.
     */
    private List<ImageEntity> images = new ArrayList<>();
    private boolean selectionMode;
    private SelectionListener listener;

    private void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    private void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(images.size());
        }
    }

    /**
     * Returns a new list of the entries of images that are not in items, keeping their order.
     * Membership goes through a HashSet, so it relies on ImageEntity's equals and hashCode.
     */
    private List<ImageEntity> subtractList(List<ImageEntity> images, List<ImageEntity> items) {
        List<ImageEntity> result = new LinkedList<>();
        Set<ImageEntity> paths = new HashSet<>(items);
        for (ImageEntity image : images) {
            if (!paths.contains(image)) {
                result.add(image);
            }
        }
        return result;
    }

    public void select(ImageEntity entity, boolean isSelected) {
        // Example: select(a, true) on [a, b] gives [b, a], and select(a, false) gives [b].
        images.remove(entity);
        if (isSelected) {
            images.add(entity);
        }
        notifyCountChanged();
    }

    public void updateSelection(List<ImageEntity> all, boolean isSelected) {
        // Example: updateSelection([b, c], false) on [a, b] leaves [a], and passing true leaves
        // [a, b, c].
        images = subtractList(images, all);
        if (isSelected) {
            images.addAll(all);
        }
        notifyCountChanged();
    }

    public void toggle(ImageEntity image, boolean isSelectMode) {
        images.remove(image);
        if (isSelectMode) {
            images.add(image);
        }
        notifyCountChanged();
        notifyChanged();
    }

    public void clearSelection() {
        images.clear();
        notifyCountChanged();
    }

    public ImageEntity getLastSelected() {
        return images.size() > 0 ? images.get(images.size() - 1) : null;
    }

    public List<ImageEntity> getImages() {
        // Returns the live list, so changes made through it reach the selection without notifying
        // the listener.
        return images;
    }

    /**
     * Treats the selection as all locked when every entry isFavorite. An empty selection returns
     * true.
     */
    public boolean isAllLocked() {
        for (ImageEntity item : images) {
            if (!item.isFavorite()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelected(ImageEntity item) {
        return item == null ? false : images.contains(item);
    }

    public boolean isAllSelected(List<ImageEntity> images) {
        // A null argument gives false; an empty argument gives true.
        return images == null ? false : new HashSet<>(this.images).containsAll(images);
    }

    public void retainAll(List<ImageEntity> images) {
        List<ImageEntity> imageList = new ArrayList<>();
        for (ImageEntity item : this.images) {
            // Keeps the selection's own order. Matching uses indexOf, which compares with equals.
            if (images.indexOf(item) != -1) {
                imageList.add(item);
            }
        }
        setImages(imageList);
    }

    public void setImages(List<ImageEntity> images) {
        // The argument must be a different list from this field: the field is cleared before
        // copying, so passing getImages() would leave the selection empty.
        this.images.clear();
        this.images.addAll(images);
        notifyCountChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Turning the mode off clears the selection without firing onCountChanged; only
        // onModeChanged reports it.
        if (!selectionMode) {
            images.clear();
        }
        if (listener != null) {
            listener.onModeChanged(selectionMode);
        }
    }

    public void setListener(SelectionListener l) {
        listener = l;
    }

    public interface SelectionListener {
        void onChanged();

        void onCountChanged(int selectedCount);

        void onModeChanged(boolean selectionMode);
    }
}
