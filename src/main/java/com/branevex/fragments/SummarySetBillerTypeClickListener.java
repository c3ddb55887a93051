/*
 * Opens the biller type selection dialog for the summary bill given at construction when the
 * network is available, and shows the connection dialog otherwise. The dialog gets the bill, user
 * biller and biller ids under the keys that SummaryBillerTypeReceiver reads.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;

final class SummarySetBillerTypeClickListener implements View.OnClickListener {
    final UserBillsSummaryFragment fragment;
    final UserBill bill;

    SummarySetBillerTypeClickListener(final UserBillsSummaryFragment fragment, final UserBill bill) {
        this.fragment = fragment;
        this.bill = bill;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.isNetworkAvailable()) {
            final SelectBillerTypeDialog selectBillerTypeDialog = new SelectBillerTypeDialog();
            final Bundle arguments = new Bundle();
            arguments.putString("action", "set_new_biller");
            // The source argument is set only for a BaseActivity host. Unlike the history version,
            // this listener records no pending bill.
            if (fragment.getActivity() instanceof BaseActivity) {
                arguments.putString("source", ((BaseActivity) fragment.getActivity()).getScreenName());
            }
            arguments.putInt("bill_id", this.bill.getId());
            arguments.putInt("user_biller_id", this.bill.getUserBiller().getId());
            arguments.putString("biller_id", this.bill.getUserBiller().getBillerId());
            selectBillerTypeDialog.setArguments(arguments);
            selectBillerTypeDialog.show(fragment.getActivity().getSupportFragmentManager(), "biller-type-select-dialog");
        }
        else {
            fragment.showConnectionDialog();
        }
    }
}
