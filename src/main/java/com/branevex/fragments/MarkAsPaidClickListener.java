/*
 * Opens the mark-as-paid dialog for the history screen's selected bill. It passes the bill id,
 * with the host activity's screen name as source, and shows the dialog under the tag
 * "mark-as-paid-dialog".
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

final class MarkAsPaidClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment fragment;

    MarkAsPaidClickListener(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final BillPaidMarkerDialog billPaidMarkerDialog = new BillPaidMarkerDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt("bill_id", fragment.selectedBill.getId());
        arguments.putString("source", fragment.activity.getScreenName());
        billPaidMarkerDialog.setArguments(arguments);
        billPaidMarkerDialog.show(fragment.activity.getSupportFragmentManager(), "mark-as-paid-dialog");
    }
}
