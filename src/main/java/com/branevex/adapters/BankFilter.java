/*
 * Runs the type-ahead search for the bank list. performFiltering turns the query into a string and
 * scans the fragment's active banks for matches. publishResults then swaps that list into the
 * adapter. An empty query matches every name, because any string starts with the empty string. If
 * the scan throws, the error is logged and the banks matched so far are still returned.
 */
package com.branevex.adapters;

import android.util.Log;
import android.widget.Filter;

import com.branevex.db.model.Bank;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills BankSearchAdapter with active banks whose names start with the query, ignoring case.
 * Matching runs in performFiltering and the adapter is updated in publishResults.
 */
final class BankFilter extends Filter {
    final BankSearchAdapter adapter;

    BankFilter(BankSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence charSequence) {
        // A null query is treated as empty, so every active bank is returned.
        String constraint = "";
        if (charSequence != null) {
            constraint = charSequence.toString();
        }
        List<Bank> bankList = this.searchBanks(constraint);
        FilterResults filterResults = new FilterResults();
        filterResults.values = bankList;
        filterResults.count = bankList.size();
        return filterResults;
    }

    @Override
    protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The adapter is cleared first so the results replace the previous list rather than extend
        // it. A result count of zero calls notifyDataSetInvalidated, so the list view treats the
        // data as gone.
        this.adapter.clear();
        if (filterResults != null && filterResults.count > 0) {
            this.adapter.addAll((List) filterResults.values);
        }
        if (filterResults.count > 0) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetInvalidated();
        }
    }

    private List<Bank> searchBanks(String s) {
        StringBuffer buffer = new StringBuffer();
        List<Bank> searchResults = new ArrayList<>();
        try {
            if (this.adapter.fragment.getActiveBanks() != null) {
                for (Bank bank : this.adapter.fragment.getActiveBanks()) {
                    if (bank.getName().toLowerCase().startsWith(s.toLowerCase())) {

                        // Results hold the value returned by clone() rather than the fragment's
                        // own object. contains() then relies on Bank.equals to skip duplicates.
                        Bank cloned = bank.clone();

                        if (!searchResults.contains(cloned)) {
                            searchResults.add(cloned);
                        }


                        // add the original "Other" bank only if no result of that name is present yet
                        if (cloned.getName().equals("Other")) {
                            boolean hasOther = false;
                            for (Bank temp : searchResults) {
                                if (temp.getName().equals("Other")) {
                                    hasOther = true;
                                    break;
                                }
                            }
                            if (!hasOther) {
                                searchResults.add(bank);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan early, and the partial list built so far is returned as
            // the result.
            Log.e("BankListAdapter", "", e);
        }
        return searchResults;
    }

}
