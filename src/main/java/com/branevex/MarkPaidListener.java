/*
 * Opens the mark-as-paid dialog for one bill, passing its id and the host screen's name as
 * "source". BillsAdapter attaches it to every open bill (status 1 or 5) that has no
 * off-transaction.
 */
package com.branevex;

import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.fragments.BillPaidMarkerDialog;

final class MarkPaidListener implements View.OnClickListener {

    MarkPaidListener(BillsAdapter billsAdapter, UserBill userBill, BaseActivity baseActivity) {
        this.adapter = billsAdapter;
        this.bill = userBill;
        this.activity = baseActivity;
    }

    public final void onClick(View v) {
        BillPaidMarkerDialog billPaidMarkerDialog = new BillPaidMarkerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("bill_id", bill.getId());
        // The screen name comes from the adapter's activity, while the dialog is shown on the
        // constructor's activity. BillsAdapter passes the same activity for both.
        bundle.putString("source", adapter.activity.getScreenName());
        billPaidMarkerDialog.setArguments(bundle);
        billPaidMarkerDialog.show(activity.getSupportFragmentManager(),
            "mark-as-paid-dialog");
    }

    final BillsAdapter adapter;

    final UserBill bill;

    final BaseActivity activity;
}
