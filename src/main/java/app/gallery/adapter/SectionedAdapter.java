/*
 * Flattens sections into one list in which each section is a header row followed by its items.
 * Subclasses supply the section count and each section's item count. locate maps a flat position
 * to {section, itemIndex}, using -1 as the item index for a header, and caches each answer
 * alongside the total count. Only invalidate clears that cache, so it has to be called whenever
 * section sizes change.
 */
package app.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Keys are flat positions. Key -10 holds the total row count in element 0, where it can't
     * collide with a position.
     */
    private final SparseArray<int[]> sectionCache = new SparseArray();

    public int getItemCount() {
        int[] cached = this.sectionCache.get(-10);
        if (cached == null) {
            int countSections = getSectionCount();
            cached = new int[2];
            int itemCount = 0;
            for (int section = 0; section < countSections; section++) {
                itemCount += getSectionItemCount(section);
            }
            // One header per section plus all items; sections of 2 and 3 items give 2 + 5 = 7
            // rows.
            cached[0] = countSections + itemCount;
            this.sectionCache.put(-10, cached);
        }
        return cached[0];
    }

    public abstract int getSectionItemCount(int section);

    public abstract int getSectionCount();

    public boolean isHeader(int position) {
        return getItemViewType(position) == 1;
    }

    public int getItemViewType(int position) {
        // View type 1 marks headers and type 2 marks items.
        if (locate(position)[1] == -1) {
            return 1;
        }
        return 2;
    }

    protected int[] locate(int position) {
        int[] location = this.sectionCache.get(position);
        if (location != null) {
            return location;
        }
        location = new int[2];
        int countSections = getSectionCount();
        int sectionStart = 0;
        for (int section = 0; section < countSections; section++) {
            // Walks the sections, moving sectionStart past each header and its items. With
            // sections of 2 and 3 items, position 4 skips section 0 (itemIndex 3 is not below 2,
            // so sectionStart becomes 3) and lands on section 1, item 0.
            if (position == sectionStart) {
                location[0] = section;
                location[1] = -1;
                break;
            }
            int sectionItemCount = getSectionItemCount(section);
            int itemIndex = (position - sectionStart) - 1;
            if (itemIndex >= sectionItemCount) {
                sectionStart += sectionItemCount + 1;
            } else {
                location[0] = section;
                location[1] = itemIndex;
                break;
            }
        }
        // A position past the last row leaves the array at {0, 0}, and that result is cached like
        // any other.
        this.sectionCache.put(position, location);
        return location;
    }

    /**
     * Counts items only, without headers, and recomputes on every call instead of using the cache.
     */
    public int countItems() {
        int countSections = getSectionCount();
        int itemCount = 0;
        for (int section = 0; section < countSections; section++) {
            itemCount += getSectionItemCount(section);
        }
        return itemCount;
    }

    public abstract void bindHeaderViewHolder(VH holder, int section, List<Object> payloads);

    public abstract void bindItemViewHolder(VH holder, int section, int itemIndex, List<Object> payloads);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public void onBindViewHolder(VH holder, int position) {
        int[] location = locate(position);
        // Chooses the binder from the holder's view type, not from the position.
        if (holder.getItemViewType() == 1) {
            bindHeaderViewHolder(holder, location[0], null);
        } else {
            bindItemViewHolder(holder, location[0], location[1], null);
        }
    }

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] location = locate(position);
        if (holder.getItemViewType() == 1) {
            bindHeaderViewHolder(holder, location[0], payloads);
        } else {
            bindItemViewHolder(holder, location[0], location[1], payloads);
        }
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createHeaderViewHolder(parent);
        }
        return createItemViewHolder(parent, viewType);
    }

    public void invalidate() {
        this.sectionCache.clear();
        notifyDataSetChanged();
    }
}
