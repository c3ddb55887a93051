/*
 * Responds to a tap on one of six chart bars in the bill history screen. It maps the bar position
 * to a bill in the fragment's list and makes that bill the selected one. It then refreshes the
 * detail and snapshot views and recolours all six bars so that the tapped one gets the selected
 * colour.
 */
package com.branevex.fragments;

import com.branevex.graph.BarEntry;
import com.branevex.graph.BarSelectionCallback;
import com.branevex.whizlib.R;

import java.util.ArrayList;

final class BarSelectListener implements BarSelectionCallback {
    final UserBillsHistoryFragment fragment;
    final ArrayList bars;

    BarSelectListener(final UserBillsHistoryFragment fragment, final ArrayList bars) {
        this.fragment = fragment;
        this.bars = bars;
    }

    @Override
    public final void onBarSelected(final int n) {
        // bars are in reverse order of the bill list
        final int index = 6 - n - 1;
        // Bar n maps to bill 5 - n. With three bills, bar 5 picks bill 0 and bar 3 picks bill 2,
        // while bars 0 to 2 give indices 5 to 3, fail this check and change nothing.
        if (index < this.fragment.bills.size()) {
            fragment.selectedBill = ((fragment.bills == null || fragment.bills.size() <= index) ? null : fragment.bills.get(index));
            fragment.populateBillDetails();
            UserBillsHistoryFragment.refreshSnapshotPath(fragment, fragment.selectedBill);
            fragment.updateSnapshotCard();
            // The loop reads six entries, so the bar list must hold at least six.
            for (int i = 0; i < 6; ++i) {
                final BarEntry barEntry = (BarEntry) this.bars.get(i);
                if (n == i) {
                    barEntry.setColor(fragment.getResources().getColor(R.color.bar_selected_color));
                }
                else {
                    barEntry.setColor(fragment.getResources().getColor(R.color.bar_normal_color));
                }
            }
        }
    }
}
