/*
 * Pay-button handler used when a payment template matches the biller's type. With a network, it
 * logs a "Bill Pay" event, adds the host activity to the app lock's ignored list, and starts
 * PaymentActivity for a result with the bill id. Offline, it shows the adapter's connection dialog
 * instead.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.db.model.UserBill;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.utils.StringUtils;

final class WhizPayListener implements View.OnClickListener {

    WhizPayListener(BillsAdapter billsAdapter, UserBill userBill, BaseActivity baseActivity) {
        this.adapter = billsAdapter;
        this.bill = userBill;
        this.activity = baseActivity;
    }

    public final void onClick(View v) {
        if (adapter.isNetworkAvailable()) {
            PasscodeLockManager.getInstance().getAppLock().addIgnoredActivity(adapter.activity.getClass().getName());
            Bundle bundle = new Bundle();
            bundle.putString("source", "Bills-and-Emi");
            bundle.putString("Mode", "WhizPay");
            // A null or empty biller name is logged as the literal text "null".
            if (StringUtils.isNotEmpty(bill.getUserBiller().getBillerName())) {
                bundle.putString("Biller", bill.getUserBiller().getBillerName());
            } else {
                bundle.putString("Biller", "null");
            }
            activity.logEvent("Bill Pay", bundle);
            Intent i = new Intent(adapter.activity, PaymentActivity.class);
            // The bill id is passed as a String here, while the other listeners put it as an int.
            i.putExtra("bill_id", String.valueOf(bill.getId()));
            // The result returns to the host activity's onActivityResult with request code 20001.
            adapter.activity.startActivityForResult(i, 20001);
        } else {
            adapter.showConnectionDialog();
        }
    }

    final BillsAdapter adapter;

    final UserBill bill;

    final BaseActivity activity;
}
