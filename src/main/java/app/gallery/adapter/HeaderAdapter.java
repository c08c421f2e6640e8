/*
 * Base adapter that puts an optional header view at position 0 above the rows a subclass supplies.
 * Subclasses report their data size through getDataCount and build and bind rows through
 * createItemView and bindItemView. This class adds one row to the count while a header is set,
 * gives the header view type 0 and rows type 1, and shifts layout positions back by one before
 * binding. It also makes the header span the full width in grid and staggered grid layouts.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {
    private View headerView;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One extra row while a header view is set.
     */
    public int getItemCount() {
        return this.headerView == null ? getDataCount() : getDataCount() + 1;
    }

    public int getItemViewType(int position) {
        if (this.headerView == null) {
            return 1;
        }
        return position == 0 ? 0 : 1;
    }

    protected abstract int getDataCount();

    /**
     * Maps a holder's layout position to a data index; with a header, layout position 3 becomes
     * index 2.
     */
    public int getDataPosition(HeaderViewHolder headerViewHolder) {
        int layoutPosition = headerViewHolder.getLayoutPosition();
        return this.headerView != null ? layoutPosition - 1 : layoutPosition;
    }

    public abstract void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads);

    /**
     * The header has no data and is skipped. Rows are bound by the holder's own layout position
     * rather than the position argument.
     */
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItemView(holder, getDataPosition(holder), null);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItemView(holder, getDataPosition(holder), payloads);
    }

    public abstract HeaderViewHolder createItemView(ViewGroup parent, int viewType);

    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single stored headerView, so one is created only for type 0
        // while a header exists.
        if (this.headerView != null && viewType == 0) {
            return new HeaderViewHolder(this.headerView);
        }
        return createItemView(parent, viewType);
    }

    /**
     * In a staggered grid, only a header at row 0 spans all columns. Every other row is reset to a single
     * column, because holders are recycled.
     */
    public void onViewAttachedToWindow(HeaderViewHolder headerViewHolder) {
        super.onViewAttachedToWindow(headerViewHolder);
        ViewGroup.LayoutParams layoutParams = headerViewHolder.itemView.getLayoutParams();
        if (layoutParams != null && (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(this.headerView != null && headerViewHolder.getLayoutPosition() == 0);
        }
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already set on the RecyclerView when this adapter attaches gets
        // the span lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Types 0 and 2 take the full span count; every other type takes one column.
                    if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        // Reports one row inserted at position 0, which matches the count growing by one when a
        // header is first set.
        notifyItemInserted(0);
    }
}
