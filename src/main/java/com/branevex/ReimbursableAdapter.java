/*
 * Wraps a RecyclerView adapter of transaction rows and interleaves section headers at fixed outer
 * positions. headerPositions maps each header title to its outer position, and headerSubtitles
 * maps positions to optional subtitles. getItemCount adds headers and wrapped items, and
 * toWrappedPosition turns an outer position back into a wrapped index for binding, ids and
 * getTransaction. Rows get a ReimbursableItemClickListener that opens the editor, and swipes go to
 * a ReimbursableItemListener; refresh notifies both adapters after headers or data change.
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
import com.branevex.swipe.SwipeListener;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Map;

public final class ReimbursableAdapter<T> extends RecyclerView.Adapter implements SwipeListener {

    Context context;
    private ReimbursableItemListener listener;

    /**
     * Returned by getItemViewType for header rows; wrapped types are shifted by one, so a wrapped
     * type of 0 becomes 1.
     */
    private static final int HEADER = -1;

    private RecyclerView.Adapter<TransactionViewHolder> wrappedAdapter;
    private int headerLayoutId;
    private Map<String, Integer> headerPositions;

    /**
     * Package-private so ReimbursableHeaderHolder can find its title and subtitle views by these
     * ids.
     */
    int titleViewId;
    int subtitleViewId;
    private Map<Integer, String> headerSubtitles;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        TransactionViewHolder holder = (TransactionViewHolder) vh;
        // The header title comes from scanning headerPositions for the entry whose value is this
        // position; with no match the title is empty.
        switch (getItemViewType(position)) {
            case HEADER:
                if (holder != null) {
                    String header = "";
                    for (Map.Entry<String, Integer> h : headerPositions.entrySet()) {
                        if (h.getValue() == position) {
                            header = h.getKey();
                            break;
                        }
                    }
                    ((ReimbursableHeaderHolder) holder).titleView.setText(header);
                    // The subtitle is skipped when the layout has no subtitle view or no subtitle
                    // map is set; otherwise an empty subtitle hides the view.
                    if (((ReimbursableHeaderHolder) holder).subtitleView != null && headerSubtitles != null) {
                        String subTitle = "";
                        for (Map.Entry<Integer, String> h : headerSubtitles.entrySet()) {
                            if (h.getKey() == position) {
                                subTitle = h.getValue();
                                break;
                            }
                        }
                        if (StringUtils.isNotEmpty(subTitle)) {
                            ((ReimbursableHeaderHolder) holder).subtitleView.setText(subTitle);
                            ((ReimbursableHeaderHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                        } else {
                            ((ReimbursableHeaderHolder) holder).subtitleView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                // A new listener on each bind captures the current outer position.
                holder.rowView.setOnClickListener(new ReimbursableItemClickListener(this, position));
                wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh;
        // Only headers get their own layout; every other type inflates item_reimbursable.
        switch (viewType) {
            case HEADER:
                final View header = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                vh = new ReimbursableHeaderHolder(this, header);
                break;
            default:
                final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reimbursable, parent, false);
                vh = new TransactionViewHolder(item);
                break;
        }
        return vh;
    }


    public ReimbursableAdapter(Context context, RecyclerView.Adapter<TransactionViewHolder> adapter, int headerLayoutId, int titleViewId, Map<String, Integer> positions, int subTitleViewId, Map<Integer, String> headerSubtitles) {
        this.context = context;
        this.wrappedAdapter = adapter;
        this.headerPositions = positions;
        this.headerLayoutId = headerLayoutId;
        this.titleViewId = titleViewId;
        this.subtitleViewId = subTitleViewId;
        this.headerSubtitles = headerSubtitles;
    }

    /**
     * Does not notify. Call refresh after changing headers.
     */
    public final void setHeaders(Map<String, Integer> headerPositions, Map<Integer, String> headerSubtitles) {
        this.headerPositions = headerPositions;
        this.headerSubtitles = headerSubtitles;
    }


    @Override
    public final int getItemCount() {
        // Example: 2 headers over 5 transactions give 7 rows.
        return headerPositions.size() + wrappedAdapter.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        int pos = toWrappedPosition(position);
        // A position is a header when any map value equals it, whatever the title.
        if (headerPositions.values().contains(position)) {
            return HEADER;
        } else {
            return wrappedAdapter.getItemViewType(pos) + 1;
        }
    }

    @Override
    public final long getItemId(int position) {
        return wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    // Maps a list position to the wrapped adapter's position by skipping the headers before it
    private int toWrappedPosition(int position) {
        // Example: with headers at 0 and 3, position 5 gives offset 2 and wrapped index 3; the
        // comparison is strict, so a header's own position is not counted.
        int offset = 0;
        for (Map.Entry<String, Integer> header : headerPositions.entrySet()) {
            if (position > header.getValue()) {
                offset++;
            }
        }
        return position - offset;
    }

    public final void refresh() {
        // Both adapters are notified, so observers of either one redraw.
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
        // With no listener set, swipes are ignored; the outer position is passed unchanged, even
        // for a header.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public final void setListener(final ReimbursableItemListener listener) {
        this.listener = listener;
    }
}
