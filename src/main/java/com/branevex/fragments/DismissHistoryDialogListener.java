/*
 * Dialog button handler for the bills history screen that only dismisses the dialog; it never
 * reads the fragment reference it stores.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DismissHistoryDialogListener implements DialogInterface.OnClickListener {
    final UserBillsHistoryFragment historyFragment;

    DismissHistoryDialogListener(UserBillsHistoryFragment userBillsHistoryFragment) {
        historyFragment = userBillsHistoryFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
