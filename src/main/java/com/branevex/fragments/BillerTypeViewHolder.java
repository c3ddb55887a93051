/*
 * Caches the name text view and the icon image view of one biller-type row, so the adapter can
 * rebind a recycled row without searching its views again.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

final class BillerTypeViewHolder {
    final BillerTypeAdapter adapter;
    TextView nameView;
    ImageView iconView;

    BillerTypeViewHolder(BillerTypeAdapter billerTypeAdapter, View view) {
        adapter = billerTypeAdapter;
        nameView = (TextView) view.findViewById(R.id.typeName);
        iconView = (ImageView) view.findViewById(R.id.typeIcon);
    }
}
