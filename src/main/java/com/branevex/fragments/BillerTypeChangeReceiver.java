/*
 * Handles a broadcast that carries a bill, a biller and a chosen biller type. It stores the new
 * type on the matching user biller through the fragment's DAO. It then looks up the fragment's
 * payment templates for that biller. For the first template whose payment type id equals the
 * chosen type, it logs a quick-pay event and starts PaymentActivity for the bill. Missing extras
 * or any non-positive id end the work before anything changes.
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
import java.util.List;

final class BillerTypeChangeReceiver extends BroadcastReceiver {
    final UserBillDetailsFragment billDetailsFragment;

    BillerTypeChangeReceiver(UserBillDetailsFragment userBillDetailsFragment) {
        billDetailsFragment = userBillDetailsFragment;
    }

    // Saves the chosen biller type and starts the payment with the matching template
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int billId = extras.getInt("bill_id");
            String billerId = extras.getString("biller_id");
            int billerTypeId = extras.getInt("biller_type_id");
            int userBillerId = extras.getInt("user_biller_id");
            // All three ids must be positive. getInt returns 0 for an absent key, so a missing
            // extra also stops here.
            if (billerTypeId > 0 && userBillerId > 0 && billId > 0) {
                try {
                    for (UserBiller biller : billDetailsFragment.billers) {
                        if (biller.getId() == userBillerId) {
                            biller.setBillerTypeId(billerTypeId);
                            biller.setDateModified(new Date());
                            billDetailsFragment.userBillerDao.update(biller);
                            break;
                        }
                    }
                } catch (SQLException e) {
                    // A failed update is only logged, and the payment still goes ahead with the
                    // chosen type.
                    Log.e("UserBillDetailsFragment", "Failed to update the BillerType selection");
                }
                List<PaymentTemplate> templates = billDetailsFragment.templatesByBillerId.get(billerId);
                if (templates != null && templates.size() > 0) {
                    for (PaymentTemplate template : templates) {
                        // Template ids are strings, so the type number is compared as text,
                        // ignoring case; for example, type 3 matches "3".
                        if (template.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerTypeId))) {
                            if (billDetailsFragment.getActivity() instanceof BaseActivity) {
                                Bundle bundle = new Bundle();
                                bundle.putString("source", "Bills-and-Emi");
                                bundle.putString("Mode", "QuickPay");
                                bundle.putString("Biller", template.getBillerName());
                                ((BaseActivity) billDetailsFragment.getActivity()).logEvent("Bill Pay", bundle);
                            }
                            Intent paymentIntent = new Intent(billDetailsFragment.getActivity(), PaymentActivity.class);
                            paymentIntent.putExtra("bill_id", String.valueOf(billId));
                            // The activity starts the screen with request code 20001, so the
                            // activity, not this fragment, gets the result. The return stops at
                            // the first matching template.
                            billDetailsFragment.getActivity().startActivityForResult(paymentIntent, 20001);
                            return;
                        }
                    }
                }
            }
        }
    }
}
