/*
 * Button handler for the balance-protection dialog that only closes it. It writes no preferences,
 * so toggled switches are saved only by ProtectBalanceSaveListener.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class ProtectBalanceDismissListener implements
        DialogInterface.OnClickListener {
    final ProtectBalanceDialogFragment fragment;

    ProtectBalanceDismissListener(ProtectBalanceDialogFragment protectBalanceDialogFragment) {
        fragment = protectBalanceDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
