/*
 * Interleaves section headers into a wrapped adapter of transaction rows, as ReimbursableAdapter
 * does, and adds a mark-all action to each header. Each header's help icon is tagged with its
 * title and shares one MarkAllClickListener. Its confirmation looks that title up in
 * transactionsByHeader and marks those transactions as reimbursed. Rows open the editor through
 * GroupItemClickListener and swipes go to an ItemSelectionListener. headerPositions maps titles to
 * outer positions, headerSubtitles maps outer positions to subtitles, and refresh must follow
 * setHeaders or data changes.
 */
package com.branevex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.adapters.TransactionViewHolder;
import com.branevex.adapters.TransactionRecyclerAdapter;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.BaseFragment;
import com.branevex.swipe.SwipeListener;
import com.branevex.whizlib.R;

import java.util.List;
import java.util.Map;

public class ReimbursableGroupAdapter<T> extends RecyclerView.Adapter implements SwipeListener {

    static final String TAG = ReimbursableGroupAdapter.class
            .getSimpleName();

    private static final int HEADER = -1;

    private RecyclerView.Adapter<TransactionViewHolder> wrappedAdapter;
    private Map<String, Integer> headerPositions;
    private int headerLayoutId;
    private Map<Integer, String> headerSubtitles;
    /**
     * Keyed by header title; MarkAllConfirmListener reads it when the user confirms marking a
     * group.
     */
    Map<String, List<UserTransaction>> transactionsByHeader;
    int itemLimit;

    Context context;
    BaseFragment fragment;
    int titleViewId;
    int subtitleViewId;
    private ItemSelectionListener listener;

    /**
     * One listener serves every header because it reads the title from the clicked icon's tag.
     */
    View.OnClickListener markAllClickListener = new MarkAllClickListener(this);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        TransactionViewHolder holder = (TransactionViewHolder) vh;
        // Dispatches on the holder's view type, which onCreateViewHolder received from
        // getItemViewType.
        switch (holder.getItemViewType()) {
            case HEADER:

                if (holder != null) {
                    String header = "";
                    // Finds the title whose stored position equals this one; an unmatched position
                    // gets an empty title and an empty tag.
                    for (Map.Entry<String, Integer> h : headerPositions.entrySet()) {
                        if (h.getValue() == position) {
                            header = h.getKey();
                            break;
                        }
                    }
                    ((HeaderViewHolder) holder).titleView.setText(header);
                    ((HeaderViewHolder) holder).helpIcon.setTag(header);
                    String subTitle = "";
                    // Unlike in ReimbursableAdapter, an unmatched subtitle becomes empty text
                    // while the view stays visible.
                    for (Map.Entry<Integer, String> h : headerSubtitles.entrySet()) {
                        if (h.getKey() == position) {
                            subTitle = h.getValue();
                            break;
                        }
                    }
                    ((HeaderViewHolder) holder).subtitleView.setText(subTitle);
                    ((HeaderViewHolder) holder).helpIcon.setOnClickListener(markAllClickListener);
                }
                break;
            default:
                // The listener keeps this outer position and maps it to a transaction only when
                // clicked.
                holder.rowView.setOnClickListener(new GroupItemClickListener(this, position));
                wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final RecyclerView.ViewHolder vh;
        // Every non-header type, whatever the wrapped adapter returned, inflates
        // item_reimbursable.
        switch (viewType) {
            case HEADER:
                final View header = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                vh = new HeaderViewHolder(this, header);
                break;
            default:
                final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reimbursable, parent, false);
                vh = new TransactionViewHolder(item);
                break;
        }
        return vh;
    }


    public ReimbursableGroupAdapter(
            BaseFragment fragment,
            Context context,
            RecyclerView.Adapter<TransactionViewHolder> adapter,
            int headerLayoutId, int titleViewId,
            Map<String, Integer> positions,
            int subTitleViewId,
            Map<Integer, String> headerSubtitles,
            Map<String, List<UserTransaction>> transactionsByHeader,
            int itemLimit) {
        this.fragment = fragment;
        this.context = context;
        this.wrappedAdapter = adapter;
        this.headerPositions = positions;
        this.headerLayoutId = headerLayoutId;
        this.titleViewId = titleViewId;
        this.subtitleViewId = subTitleViewId;
        this.headerSubtitles = headerSubtitles;
        this.transactionsByHeader = transactionsByHeader;
        this.itemLimit = itemLimit;
    }

    /**
     * Does not notify. Call refresh after changing headers.
     */
    public final void setHeaders(Map<String, Integer> headerPositions, Map<Integer, String> headerSubtitles) {
        this.headerPositions = headerPositions;
        this.headerSubtitles = headerSubtitles;
    }


    @Override
    public int getItemCount() {
        // Each header adds one row to the wrapped count; for example 3 headers and 10 transactions
        // give 13.
        return headerPositions.size() + wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int pos = toWrappedPosition(position);
        if (headerPositions.values().contains(position)) {
            return HEADER;
        } else {
            // Wrapped types are shifted by one, so a wrapped type of 0 becomes 1, apart from
            // HEADER's -1.
            return wrappedAdapter.getItemViewType(pos) + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    // Maps a list position to the wrapped adapter's position by skipping the headers before it
    private int toWrappedPosition(int position) {
        // Example: with headers at 0 and 4, position 2 gives offset 1 and wrapped index 1; only
        // headers strictly before the position count.
        int offset = 0;
        for (Map.Entry<String, Integer> header : headerPositions.entrySet()) {
            if (position > header.getValue()) {
                offset++;
            }
        }
        return position - offset;
    }

    public final void refresh() {
        // Notifies the wrapped adapter and then this one, so list observers redraw after headers
        // or data change.
        wrappedAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public final UserTransaction getTransaction(final int position) {
        // Requires the wrapped adapter to be a TransactionRecyclerAdapter. Negative positions give
        // null.
        return position >= 0 ?
                ((TransactionRecyclerAdapter) wrappedAdapter).getItem(toWrappedPosition(position)) : null;
    }

    @Override
    public final void onItemSwiped(final int position) {
        // The raw outer position is forwarded, with no header check or mapping.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public final void setListener(final ItemSelectionListener listener) {
        this.listener = listener;
    }
}
