/*
 * Click listener for an SMS banking dialog button that performs no action of its own.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final SMSBankingDialog dialog;

    NoOpDialogClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
