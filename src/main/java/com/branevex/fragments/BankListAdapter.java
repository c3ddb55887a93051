/*
 * Renders the bank picker list, which mixes header rows and bank rows in one list of Bank objects.
 * getView picks a layout from Bank.isHeader and reuses convertView only when its tag matches the
 * kind of row. Bank rows get " Bank" appended to the name, a logo and a click listener tied to
 * their position. Header rows get only the name.
 */
package com.branevex.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Bank;
import com.branevex.whizlib.R;

import java.util.List;

final class BankListAdapter extends ArrayAdapter<Bank> {

    final NoDataFragmentSelectBank bankFragment;

    /**
     * textViewResourceId and resource are not passed on: super gets 0 for both. getView inflates
     * its own layouts, so ArrayAdapter's default view creation is never reached.
     */
    public BankListAdapter(NoDataFragmentSelectBank bank, Context context, int textViewResourceId, int resource, List<Bank> objects) {
        super(context, 0, 0, objects);
        bankFragment = bank;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Bank b = getItem(position);
        View rowView = convertView;
        if (!b.isHeader()) {
            // A recycled view is kept only when its tag says "item"; a header row's view is
            // re-inflated rather than filled with bank data.
            if (convertView == null || !convertView.getTag().equals("item")) {
                rowView = bankFragment.activity.getLayoutInflater().inflate(R.layout.fragment_no_data_show_list_of_banks_item, parent, false);
            }
        } else {
            // The same rule applies the other way round: a bank row's view is never reused for a
            // header.
            if (convertView == null || !convertView.getTag().equals("header")) {
                rowView = bankFragment.activity.getLayoutInflater().inflate(R.layout.fragment_no_data_show_list_of_banks_header, parent, false);
            }
        }

        TextView name = (TextView) rowView.findViewById(R.id.bankName);

        if (b.isHeader()) {
            name.setText(b.getName());
        } else {
            // Named bank rows append " Bank" to the name; an unnamed one is blank. Header rows show
            // the name as is.
            name.setText(b.getName() != null ? b.getName() + " Bank" : "");
        }

        if (!b.isHeader()) {
            ImageView logo = (ImageView) rowView.findViewById(R.id.bankLogo);
            Utils.setBankIcon(bankFragment.activity, logo, null, b);
        }

        if (!b.isHeader()) {
            // A new listener is made on each bind, so a recycled row always reports the position
            // it currently shows.
            rowView.setOnClickListener(new BankItemClickListener(this, position));
        }
        return rowView;
    }
}
