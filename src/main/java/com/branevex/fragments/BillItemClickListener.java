/*
 * Forwards a tap on one summary bill to the fragment's bill-selection listener, passing the bill
 * captured at construction; nothing happens while no listener is set.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.UserBill;

final class BillItemClickListener implements View.OnClickListener {
    final UserBill bill;
    final UserBillsSummaryFragment fragment;

    BillItemClickListener(final UserBillsSummaryFragment fragment, final UserBill bill) {
        this.fragment = fragment;
        this.bill = bill;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.listener != null) {
            fragment.listener.onBillSelected(this.bill);
        }
    }
}
