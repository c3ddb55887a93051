/*
 * Cancels the SMS banking dialog and, when an account is attached, logs an SMS Banking analytics
 * event with the bank name and the action Cancelled.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

final class CancelBankingLogClickListener implements DialogInterface.OnClickListener {
    final SMSBankingDialog dialog;

    CancelBankingLogClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // A null dialog interface is tolerated; the event below is still logged.
        if (dialogInterface != null) {
            dialogInterface.cancel();
        }
        // No event is logged without an account, because the bank name is read from it.
        if (dialog.account != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Bank", dialog.account.getBankName());
            bundle.putString("Action", "Cancelled");
            ((BaseActivity) dialog.getActivity()).logEvent("SMS Banking", bundle);
        }
    }
}
