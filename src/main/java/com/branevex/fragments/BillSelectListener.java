/*
 * Opens the bill history screen for the biller of a selected summary bill, passing the user biller
 * id, a period type and whether filters are active.
 */
package com.branevex.fragments;

import android.content.Intent;

import com.branevex.Utils;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBill;

final class BillSelectListener implements BillSelectionListener {
    final UserBillsSummaryFragment fragment;

    BillSelectListener(final UserBillsSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBillSelected(final UserBill userBill) {
        // A null bill is ignored.
        if (userBill != null) {
            final Intent intent = new Intent(fragment.getActivity(), UserBillsHistoryActivity.class);
            intent.putExtra("user_biller_id", userBill.getUserBillerId());
            // The period type falls back to "month" when the bill has no user biller; otherwise it
            // comes from the biller's bill cycle.
            String periodType = "month";
            if (userBill.getUserBiller() != null) {
                periodType = Utils.getPeriodTypeFromBillCycle(userBill.getUserBiller().getBillCycle());
            }
            intent.putExtra("period_type", periodType);
            intent.putExtra("showBillerLabel", fragment.filtersActive);
            fragment.startActivity(intent);
        }
    }
}
