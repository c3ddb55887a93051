/*
 * Lets the bill details list dismiss its alert row. canDismiss allows only position 0, and only
 * while the "show_bills_alert" preference is true (it defaults to true). onDismiss removes the
 * given rows from the fragment's adapter, turns that preference off and refreshes the list.
 */
package com.branevex.fragments;

import com.branevex.Utils;
import com.branevex.views.SelectionModeCallback;

final class BillDetailsSelectionModeCallback implements SelectionModeCallback {
    final UserBillDetailsFragment billDetailsFragment;

    BillDetailsSelectionModeCallback(UserBillDetailsFragment userBillDetailsFragment) {
        billDetailsFragment = userBillDetailsFragment;
    }

    // Only the bills alert at the top of the list can be dismissed, and only while it is shown
    @Override
    public boolean canDismiss(int i) {
        return i == 0 && Utils.getBoolean(billDetailsFragment.getActivity(), "show_bills_alert", true);
    }

    @Override
    public void onDismiss(int[] positions) {
        for (int position : positions) {
            billDetailsFragment.adapter.removeBiller(position);
        }
        if (Utils.getBoolean(billDetailsFragment.getActivity(), "show_bills_alert", true)) {
            Utils.putBoolean(billDetailsFragment.getActivity(), "show_bills_alert", false);
        }
        // The list is refreshed once after all removals, not once per row.
        billDetailsFragment.adapter.notifyDataSetChanged();
    }
}
