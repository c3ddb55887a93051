/*
 * Handles the broadcast that reports a biller type chosen from the summary screen. When the bill
 * id, biller type id and user biller id are all positive, it saves the type on the matching user
 * biller in the fragment's biller list. It then looks up payment templates by the broadcast biller
 * id. The first template whose payment type id equals the biller type id (as text, case ignored)
 * triggers a bill-pay event and starts the payment screen for the broadcast bill id. Unlike the
 * history receiver, it takes every id from the broadcast rather than from fragment state.
 */
package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBiller;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class SummaryBillerTypeReceiver extends BroadcastReceiver {
    final UserBillsSummaryFragment fragment;

    SummaryBillerTypeReceiver(final UserBillsSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt yields 0 for a missing key, so any absent id fails the positive check and the
            // broadcast is ignored.
            final int int1 = extras.getInt("bill_id");
            final String string = extras.getString("biller_id");
            final int int2 = extras.getInt("biller_type_id");
            final int int3 = extras.getInt("user_biller_id");
            if (int2 > 0 && int3 > 0 && int1 > 0) {
                try {
                    final Iterator<UserBiller> iterator = fragment.billers.iterator();
                    while (iterator.hasNext()) {
                        final UserBiller userBiller = iterator.next();
                        // Only the first biller with the given id is updated. If none matches,
                        // nothing is saved, but the template search below still runs.
                        if (userBiller.getId() != int3) {
                            continue;
                        }
                        userBiller.setBillerTypeId(int2);
                        userBiller.setDateModified(new Date());
                        fragment.userBillerDao.update(userBiller);
                        break;
                    }
                }
                catch (SQLException ex) {
                    Log.e("UserBillsSummaryFragment", "Failed to update the BillerType selection");
                }
                final List<PaymentTemplate> list = fragment.templatesByBillerId.get(string);
                // A biller id with no template list, or with an empty one, ends handling without
                // starting payment.
                if (list != null && list.size() > 0) {
                    final Iterator<PaymentTemplate> iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        final PaymentTemplate template = iterator2.next();
                        if (template.getPaymentTypeId().equalsIgnoreCase(String.valueOf(int2))) {
                            // The event is logged only when the host is a BaseActivity, but the
                            // payment screen opens regardless.
                            if (fragment.getActivity() instanceof BaseActivity) {
                                final Bundle bundle = new Bundle();
                                bundle.putString("source", "Summary-View");
                                bundle.putString("Mode", "WhizPay");
                                bundle.putString("Biller", template.getBillerName());
                                ((BaseActivity) fragment.getActivity()).logEvent("Bill Pay", bundle);
                            }
                            final Intent intent2 = new Intent(fragment.getActivity(), PaymentActivity.class);
                            intent2.putExtra("bill_id", String.valueOf(int1));
                            fragment.getActivity().startActivityForResult(intent2, 20001);
                            break;
                        }
                    }
                }
            }
        }
    }
}
