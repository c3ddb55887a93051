/*
 * Wraps a spinner adapter and inserts a non-selectable header at position 0, shifting every
 * wrapped item down by one. At position 0 the closed spinner shows the header layout and the
 * dropdown shows an empty view, while isEnabled keeps it from being picked. Counts, items, ids,
 * observers and emptiness go to the wrapped adapter, with the same one-position offset.
 */
package com.branevex;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.branevex.utils.StringUtils;

public final class HeaderSpinnerAdapter implements ListAdapter, SpinnerAdapter {

    protected SpinnerAdapter wrappedAdapter;
    protected LayoutInflater inflater;
    protected Context context;
    protected int headerLayoutId;
    private String headerText;

    public HeaderSpinnerAdapter(SpinnerAdapter wrappedSpinnerAdapter, final int headerLayoutId, final String headerText, Context context) {
        this.wrappedAdapter = wrappedSpinnerAdapter;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.headerText = headerText;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = inflater.inflate(headerLayoutId, parent, false);
            // When text is given, the header layout must contain android.R.id.text1; with empty
            // text the layout keeps its own text.
            if (!StringUtils.isEmpty(headerText)) {
                TextView titleText = (TextView) view.findViewById(android.R.id.text1);
                titleText.setText(headerText);
            }
        } else {
            // A null convertView is passed, so the wrapped adapter inflates a new view each time,
            // and getViewTypeCount can stay at one.
            view = wrappedAdapter.getView(position - 1, null, parent);
        }
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = new View(context);
        } else {
            view = wrappedAdapter.getDropDownView(position - 1, null, parent);
        }
        return view;
    }

    @Override
    public final int getCount() {
        int count = wrappedAdapter.getCount();
        // An empty wrapped adapter gives 0, not 1, so the header never appears alone; 3 wrapped
        // items give 4.
        return count == 0 ? count : count + 1;
    }

    @Override
    public final Object getItem(final int position) {
        return position == 0 ? null : wrappedAdapter.getItem(position - 1);
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(final int position) {
        // The header at position 0 gets id -1.
        return (position > 0) ? wrappedAdapter.getItemId(position - 1) : position - 1;
    }

    @Override
    public final boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public final boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public final void registerDataSetObserver(final DataSetObserver observer) {
        // Observers attach to the wrapped adapter, so its change notifications reach the spinner
        // directly.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(final DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(final int position) {
        return (position != 0);
    }
}
