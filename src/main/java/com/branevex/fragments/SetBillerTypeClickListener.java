/*
 * Opens the biller type selection dialog for the selected bill when the network is available,
 * passing the bill, user biller and biller ids; otherwise it shows the connection dialog.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

final class SetBillerTypeClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment fragment;

    SetBillerTypeClickListener(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.isNetworkAvailable()) {
            final SelectBillerTypeDialog selectBillerTypeDialog = new SelectBillerTypeDialog();
            final Bundle arguments = new Bundle();
            arguments.putString("action", "set_new_biller");
            arguments.putString("source", fragment.activity.getScreenName());
            arguments.putInt("bill_id", fragment.selectedBill.getId());
            arguments.putInt("user_biller_id", fragment.selectedBill.getUserBiller().getId());
            arguments.putString("biller_id", fragment.selectedBill.getUserBiller().getBillerId());
            selectBillerTypeDialog.setArguments(arguments);
            selectBillerTypeDialog.show(fragment.activity.getSupportFragmentManager(), "biller-type-select-dialog");
            // The bill is recorded as pending after the dialog is shown. BillerTypeReceiver reads
            // this field when the chosen type is broadcast and clears it afterward.
            fragment.pendingBill = fragment.selectedBill;
        }
        else {
            fragment.showConnectionDialog();
        }
    }
}
