/*
 * Opens the edit dialog for one bill when a card's edit area is tapped. The bill id goes into the
 * arguments bundle under "bill_id". BillsAdapter attaches this listener only to open,
 * system-generated bills.
 */
package com.branevex;

import android.os.Bundle;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.dialog.EditUserBillDialogFragment;

final class EditBillListener implements View.OnClickListener {

    EditBillListener(BillsAdapter billsAdapter, UserBill userBill, BaseActivity baseActivity) {
        this.adapter = billsAdapter;
        this.bill = userBill;
        this.activity = baseActivity;
    }

    /**
     * Shown through the activity given to the constructor, under the tag "edit-bill-dialog".
     */
    public final void onClick(View v) {
        EditUserBillDialogFragment editBillDialogFragment = new EditUserBillDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bill_id", bill.getId());
        editBillDialogFragment.setArguments(bundle);
        editBillDialogFragment.show(activity.getSupportFragmentManager(), "edit-bill-dialog");
    }

    final BillsAdapter adapter;
    final UserBill bill;
    final BaseActivity activity;
}
