package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsDialogListener2 implements DialogInterface.OnClickListener {
    final UserBillsHistoryFragment historyFragment;

    OpenSettingsDialogListener2(UserBillsHistoryFragment userBillsHistoryFragment) {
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
