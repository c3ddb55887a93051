package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsHistoryDialogListener implements DialogInterface.OnClickListener {
    final UserBillsHistoryFragment historyFragment;

    OpenSettingsHistoryDialogListener(UserBillsHistoryFragment userBillsHistoryFragment) {
        historyFragment = userBillsHistoryFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is closed first, then the system Settings screen is started from
        // activity.
        historyFragment.activity.startActivity(new Intent("android.settings.SETTINGS"));
    }
}
