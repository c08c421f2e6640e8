package app.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Flattens sections into rows: each section contributes one header row followed by its items. Both
 * the row mapping and the total count are cached, so invalidate must be called whenever the
 * section counts change.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseArray<int[]> sectionCache = new SparseArray();

    public int getItemCount() {
        // Key -10 holds the total count. It cannot clash with the cached row positions, which are
        // never negative.
        int[] iArr = this.sectionCache.get(-10);
        if (iArr == null) {
            int countSections = getSectionCount();
            iArr = new int[2];
            int i = 0;
            for (int i2 = 0; i2 < countSections; i2++) {
                i += getSectionItemCount(i2);
            }
            // One header per section plus all items. For example, sections of 2 and 3 items give 2
            // + 5 = 7 rows.
            iArr[0] = countSections + i;
            this.sectionCache.put(-10, iArr);
        }
        return iArr[0];
    }

    public abstract int getSectionItemCount(int i);

    public abstract int getSectionCount();

    public boolean isHeader(int i) {
        return getItemViewType(i) == 1;
    }

    public int getItemViewType(int i) {
        if (locate(i)[1] == -1) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns {section, item index}, with -1 as the item index for a header. With sections of 2
     * and 3 items, row 3 is {1, -1} and row 4 is {1, 0}. A row past the end stays {0, 0} and is
     * cached as such.
     */
    protected int[] locate(int i) {
        int[] iArr = this.sectionCache.get(i);
        if (iArr != null) {
            return iArr;
        }
        iArr = new int[2];
        int countSections = getSectionCount();
        int i2 = 0;
        for (int i3 = 0; i3 < countSections; i3++) {
            if (i == i2) {
                iArr[0] = i3;
                iArr[1] = -1;
                break;
            }
            int sectionItemCount = getSectionItemCount(i3);
            int i4 = (i - i2) - 1;
            if (i4 >= sectionItemCount) {
                i2 += sectionItemCount + 1;
            } else {
                iArr[0] = i3;
                iArr[1] = i4;
                break;
            }
        }
        this.sectionCache.put(i, iArr);
        return iArr;
    }

    public int countItems() {
        int countSections = getSectionCount();
        int i = 0;
        for (int i2 = 0; i2 < countSections; i2++) {
            i += getSectionItemCount(i2);
        }
        return i;
    }

    public abstract void bindHeaderViewHolder(VH vh, int i, List<Object> list);

    public abstract void bindItemViewHolder(VH vh, int i, int i2, List<Object> list);

    public abstract VH createHeaderViewHolder(ViewGroup viewGroup);

    public abstract VH createItemViewHolder(ViewGroup viewGroup, int i);

    public void onBindViewHolder(VH vh, int i) {
        int[] locate = locate(i);
        if (vh.getItemViewType() == 1) {
            bindHeaderViewHolder(vh, locate[0], null);
        } else {
            bindItemViewHolder(vh, locate[0], locate[1], null);
        }
    }

    public void onBindViewHolder(VH vh, int i, List<Object> list) {
        int[] locate = locate(i);
        if (vh.getItemViewType() == 1) {
            bindHeaderViewHolder(vh, locate[0], list);
        } else {
            bindItemViewHolder(vh, locate[0], locate[1], list);
        }
    }

    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            return createHeaderViewHolder(viewGroup);
        }
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Clearing the cache first is required, because notifyDataSetChanged alone would leave stale
     * counts and positions.
     */
    public void invalidate() {
        this.sectionCache.clear();
        notifyDataSetChanged();
    }
}
