/*
 * Confirm handler of the link-transaction dialog. After dismissing the dialog, it opens
 * AddNeoTransactionActivity either for the dialog's split transaction or for an amount owed to
 * another phone number. If neither applies, it shows an error toast.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.BaseActivity;

final class LinkTransactionConfirmListener implements DialogInterface.OnClickListener {
    final LinkTransactionDialog linkDialog;

    LinkTransactionConfirmListener(LinkTransactionDialog linkDialog1) {
        linkDialog = linkDialog1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        BaseActivity activity = (BaseActivity) linkDialog.getActivity();
        // The split path wins when split data exists and its divideunequallymethod is 10 or more;
        // only the split transaction id is passed on.
        if (activity != null && linkDialog.splitTransaction != null && linkDialog.splitTransaction.getSplitTransactionData() != null
                && linkDialog.splitTransaction.getSplitTransactionData().getDivideunequallymethod() >= 10) {
            Intent intent = new Intent(activity, AddNeoTransactionActivity.class);
            intent.putExtra("stId", linkDialog.splitTransaction.getSplitTransactionId());
            linkDialog.startActivity(intent);
        } else if (linkDialog.currentAmountOwed != -1.0 && linkDialog.otherPhoneNumber != null) {
            Intent intent = new Intent(activity, AddNeoTransactionActivity.class);
            intent.putExtra("PROPERTY_CURRENT_AMOUNT_OWED", linkDialog.currentAmountOwed);
            intent.putExtra("PROPERTY_OTHER_PHONE_NUMBER", linkDialog.otherPhoneNumber);
            linkDialog.startActivity(intent);
        } else {
            Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
        }
    }
}
