/*
 * Shows a caller-supplied placeholder view in place of this list whenever the adapter has no rows.
 * One observer moves from the old adapter to the new one in setAdapter. Every insert, remove or
 * full change it hears re-checks the row count. setEmptyView and setAdapter re-check at once, so
 * the state is right without waiting for a notification.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view instead of itself while its adapter has no rows.
 */
public class GalleryRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only notifications that can change the row count are handled; range updates and moves keep
     * the count, so they need no re-check.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Moving the observer stops a replaced adapter's later changes from toggling this
            // list's visibility.
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // A new or null adapter can change emptiness without sending any notification, so the
        // check runs here directly.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Without an empty view the list keeps the visibility the caller gave it.
        if (emptyView == null) {
            return;
        }
        // A null adapter or zero items shows the empty view and hides the list with GONE, so it
        // takes no space; one or more rows does the reverse.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
