/*
 * Callback contract for reporting a bill the user has chosen.
 */
package com.branevex.fragments;

import com.branevex.db.model.UserBill;

public interface BillSelectionListener {
    public void onBillSelected(UserBill userbill);
}
