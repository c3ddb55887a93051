/*
 * Switches the SMS banking dialog to SMS mode by rebinding it with its current bank, account,
 * template and accounts. Without a bank or a template, it only shows a toast.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.Toast;

final class SwitchToSmsClickListener implements View.OnClickListener {
    final SMSBankingDialog dialog;

    SwitchToSmsClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Both are required for rebinding, so either being null blocks the switch.
        if (dialog.bank == null || dialog.template == null) {
            Toast.makeText(dialog.getActivity(), "Can't switch to SMS", Toast.LENGTH_SHORT).show();
        } else {
            dialog.bindData(dialog.getActivity(), dialog.bank, dialog.account, dialog.template, dialog.accounts);
        }
    }
}
