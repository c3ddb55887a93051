/*
 * Adapter for the bank search list. It starts empty and is filled only through BankFilter, which
 * reads active banks from the fragment passed to the constructor. Each row shows the bank name
 * with " Bank" appended, plus its icon, and gets a BankClickListener for that row's bank. flowType
 * reaches the listener through the package-private field and picks which SMS task runs.
 */
package com.branevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Bank;
import com.branevex.fragments.NoDataFragmentSelectBank;
import com.branevex.whizlib.R;

import java.util.ArrayList;

public final class BankSearchAdapter extends ArrayAdapter<Bank> implements Filterable {
    NoDataFragmentSelectBank fragment;
    boolean enabled = true;
    /**
     * Stays -1 until the constructor sets it. The click listener treats 0 as the balance flow and
     * 1 as the registration flow.
     */
    int flowType = -1;
    /**
     * A single filter instance is kept for the adapter's life, so getFilter returns the same
     * object on each call.
     */
    Filter filter = new BankFilter(this);

    public BankSearchAdapter(final Context context, NoDataFragmentSelectBank fragment, int flow) {
        super(context, 0, new ArrayList<Bank>());
        this.fragment = fragment;
        this.flowType = flow;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        Bank bank = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused only when its tag equals "item". Otherwise a fresh row is
        // inflated.
        if (view == null || !view.getTag().equals("item")) {
            view = inflater.inflate(R.layout.fragment_no_data_show_list_of_banks_item, parent, false);
        }
        TextView bankName = (TextView) view.findViewById(R.id.bankName);
        bankName.setText(bank.getName() + " Bank");
        ImageView bankLogo = (ImageView) view.findViewById(R.id.bankLogo);
        Utils.setBankIcon(getContext(), bankLogo, null, bank);
        // A new listener is attached on every bind, so a reused row always acts on the bank it
        // currently shows.
        view.setOnClickListener(new BankClickListener(this, bank));
        return view;
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }
}
