/*
 * Handles the Set Pin button of the manual-backup PIN prompt. It dismisses the dialog, logs a "Set
 * PIN" event with source "Backup", and opens the passcode-management screen with type 0.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

final class BackupSetPinListener
    implements android.content.DialogInterface.OnClickListener
{

    final BackupClickListener listener;

    BackupSetPinListener(BackupClickListener backupclicklistener)
    {
        listener = backupclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("source", "Backup");
        bundle.putString("Action", "Done");
        ((BaseActivity)listener.fragment.getActivity()).logEvent("Set PIN", bundle);
        Intent intent = new Intent(listener.fragment.getActivity(), PasscodeManagePasswordActivity.class);
        intent.putExtra("type", 0);
        // Request code 3 lets the fragment's onActivityResult tell this path from the auto-backup
        // one, which uses 6.
        listener.fragment.startActivityForResult(intent, 3);
    }
}
