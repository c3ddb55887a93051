/*
 * Holds a ReimbursableAdapter header row's title and subtitle views, found by the ids the adapter
 * stores.
 */
package com.branevex;

import android.view.View;
import android.widget.TextView;

import com.branevex.adapters.TransactionViewHolder;

public final class ReimbursableHeaderHolder extends TransactionViewHolder {

    TextView titleView;
    TextView subtitleView;
    final ReimbursableAdapter adapter;

    public ReimbursableHeaderHolder(final ReimbursableAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(adapter.titleViewId);
        // findViewById gives null when the layout lacks the subtitle id, and onBindViewHolder
        // checks for that before using it.
        subtitleView = (TextView) view.findViewById(adapter.subtitleViewId);
    }
}
