/*
 * Pay-button handler used when no payment template matches the biller's type. With a network, it
 * opens a dialog to choose a biller type, passing the ids of the bill, its user biller and its
 * biller. Without one, it shows the adapter's connection dialog.
 */
package com.branevex;

import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.fragments.SelectBillerTypeDialog;

final class SelectBillerTypeListener implements View.OnClickListener {

    SelectBillerTypeListener(BillsAdapter billsAdapter, BaseActivity baseActivity, UserBill userBill) {
        this.adapter = billsAdapter;
        this.activity = baseActivity;
        this.bill = userBill;
    }

    public final void onClick(View v) {
        // Checked on each click, not at bind time, so the network state is current.
        if (adapter.isNetworkAvailable()) {
            SelectBillerTypeDialog selectBillerTypeDialog = new SelectBillerTypeDialog();
            Bundle bundle = new Bundle();
            bundle.putString("action", "set_new_biller");
            bundle.putString("source", activity.getScreenName());
            bundle.putInt("bill_id", bill.getId());
            // Needs the bill to carry its user biller. A null one throws here, before the dialog
            // is shown.
            bundle.putInt("user_biller_id", bill.getUserBiller().getId());
            bundle.putString("biller_id", bill.getUserBiller().getBillerId());
            selectBillerTypeDialog.setArguments(bundle);
            selectBillerTypeDialog.show(adapter.activity.getSupportFragmentManager(), "biller-type-select-dialog");
        } else {
            adapter.showConnectionDialog();
        }

    }

    final BillsAdapter adapter;
    final BaseActivity activity;
    final UserBill bill;
}
