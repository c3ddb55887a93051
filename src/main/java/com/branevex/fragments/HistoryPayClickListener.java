/*
 * Starts payment of the history screen's selected bill when the network is available, logging a
 * "Bill Pay" event first. Without a connection it shows the fragment's connection dialog instead.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.PaymentActivity;
import com.branevex.passcodelock.PasscodeLockManager;

final class HistoryPayClickListener implements View.OnClickListener {
    final UserBillsHistoryFragment fragment;

    HistoryPayClickListener(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.isNetworkAvailable()) {
            // Tells the passcode lock controller to skip locking for the host activity, named by
            // its full class name, before payment starts.
            PasscodeLockManager.getInstance().getController().skipLockFor(fragment.activity.getClass().getName());
            final Bundle bundle = new Bundle();
            bundle.putString("source", "Bill-History");
            bundle.putString("Mode", "WhizPay");
            bundle.putString("Biller", fragment.selectedBill.getUserBiller().getBillerName());
            fragment.activity.logEvent("Bill Pay", bundle);
            final Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
            intent.putExtra("bill_id", String.valueOf(fragment.selectedBill.getId()));
            // The bill id travels as a string, and request code 20001 goes to the activity, not
            // the fragment.
            fragment.getActivity().startActivityForResult(intent, 20001);
        }
        else {
            fragment.showConnectionDialog();
        }
    }
}
