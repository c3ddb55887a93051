/*
 * Handles the broadcast that reports a biller type chosen for the history fragment's pending bill.
 * A positive biller type id is saved on the pending bill's user biller. If any of the fragment's
 * payment templates has a payment type id equal to that id (as text, case ignored), a bill-pay
 * event is logged and the payment screen is started for the pending bill. The pending bill is
 * cleared on every broadcast, whatever the outcome.
 */
package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branevex.activities.PaymentActivity;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBiller;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;

final class BillerTypeReceiver extends BroadcastReceiver {
    final UserBillsHistoryFragment fragment;

    BillerTypeReceiver(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, so a missing id fails the check below.
            final int int1 = extras.getInt("biller_type_id");
            if (int1 > 0) {
                try {
                    final UserBiller userBiller = fragment.pendingBill.getUserBiller();
                    userBiller.setBillerTypeId(int1);
                    userBiller.setDateModified(new Date());
                    fragment.userBillerDao2.update(userBiller);
                }
                catch (SQLException ex) {
                    // A failed database update is only logged, and the template search still runs.
                    Log.e("UserBillsHistoryFragment", "Failed to update the BillerType selection");
                }
                final Iterator iterator = fragment.paymentTemplates2.iterator();
                while (iterator.hasNext()) {
                    if (((PaymentTemplate) iterator.next()).getPaymentTypeId().equalsIgnoreCase(String.valueOf(int1))) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("source", "Bill-History");
                        bundle.putString("Mode", "WhizPay");
                        // The logged biller name comes from the selected bill, while the payment
                        // uses the pending bill.
                        bundle.putString("Biller", fragment.selectedBill.getUserBiller().getBillerName());
                        fragment.activity.logEvent("Bill Pay", bundle);
                        final Intent intent2 = new Intent(fragment.getActivity(), PaymentActivity.class);
                        intent2.putExtra("bill_id", String.valueOf(fragment.pendingBill.getId()));
                        // Request code 20001 is started on the host activity, so the result goes
                        // to the activity.
                        fragment.getActivity().startActivityForResult(intent2, 20001);
                        // Only the first matching template starts a payment.
                        break;
                    }
                }
            }
        }
        // This runs even with no extras or a non-positive id, so each broadcast consumes the
        // pending bill that SetBillerTypeClickListener set.
        fragment.pendingBill = null;
    }
}
