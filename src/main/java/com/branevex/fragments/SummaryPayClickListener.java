/*
 * Starts payment of the summary bill given at construction when the network is available;
 * otherwise it shows the fragment's connection dialog.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.db.model.UserBill;
import com.branevex.passcodelock.PasscodeLockManager;

final class SummaryPayClickListener implements View.OnClickListener {
    final UserBillsSummaryFragment fragment;
    final UserBill bill;

    SummaryPayClickListener(final UserBillsSummaryFragment fragment, final UserBill bill) {
        this.fragment = fragment;
        this.bill = bill;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.isNetworkAvailable()) {
            // Tells the passcode lock controller to skip the host activity's class, named by its
            // full class name, before payment starts.
            PasscodeLockManager.getInstance().getController().skipLockFor(fragment.getActivity().getClass().getName());
            // Analytics logging needs a BaseActivity host, but payment proceeds for any host.
            if (fragment.getActivity() instanceof BaseActivity) {
                final Bundle bundle = new Bundle();
                bundle.putString("source", "Summary-View");
                bundle.putString("Mode", "WhizPay");
                bundle.putString("Biller", this.bill.getUserBiller().getBillerName());
                ((BaseActivity) fragment.getActivity()).logEvent("Bill Pay", bundle);
            }
            final Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
            intent.putExtra("bill_id", String.valueOf(this.bill.getId()));
            // Request code 20001 is used on the activity, the same code as the history screen's
            // pay action.
            fragment.getActivity().startActivityForResult(intent, 20001);
        }
        else {
            fragment.showConnectionDialog();
        }
    }
}
