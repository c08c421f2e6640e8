/*
 * Lists previous search keys by name and reports taps through HistoryClickListener.
 * setItemsEnabled dims every row to 0.2 and blocks taps while disabled; both setters rebind the
 * whole list.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BucketKey;

import java.util.List;

import photo.view.hd.gallery.R;

public class SearchHistoryAdapter extends HeaderAdapter {

    private final BaseActivity activity;
    /**
     * Kept by reference; null is shown as an empty list.
     */
    private List<BucketKey> histories;
    private final HistoryClickListener listener;
    private boolean enabled = true;

    public SearchHistoryAdapter(BaseActivity activity, HistoryClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public void bindItemView(HeaderAdapter.HeaderViewHolder holder, int position, List<Object> payloads) {
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        BucketKey history = histories.get(position);
        historyHolder.textView.setText(history.getName());
        // The alpha is reapplied on each bind, so recycled rows follow the current enabled flag.
        historyHolder.itemView.setAlpha(enabled ? 1F : 0.2F);
    }

    @Override
    public HeaderAdapter.HeaderViewHolder createItemView(ViewGroup parent, int type) {
        return new HistoryViewHolder(activity.getLayoutInflater().inflate(R.layout.item_search_history, null));
    }

    public void setHistories(List<BucketKey> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    class HistoryViewHolder extends HeaderViewHolder implements View.OnClickListener {
        TextView textView;

        HistoryViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.history_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps on a row that has no adapter position, such as one being removed, since
            // histories could not be indexed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Taps are dropped while items are disabled or when no listener was given.
            if (enabled && listener != null) {
                listener.onHistoryClick(histories.get(getAdapterPosition()));
            }
        }
    }

    public interface HistoryClickListener {
        void onHistoryClick(BucketKey history);
    }
}
