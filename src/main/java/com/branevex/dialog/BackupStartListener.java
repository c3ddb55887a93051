/*
 * Button handler for the backup dialog that closes it and then starts BackupRestoreService through
 * the fragment's activity, after a short toast announcing the backup.
 */
package com.branevex.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.branevex.services.BackupRestoreService;

final class BackupStartListener implements DialogInterface.OnClickListener {
    final BackupDialogFragment fragment;

    BackupStartListener(BackupDialogFragment backupDialogFragment) {
        fragment = backupDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // When the fragment's errorShown flag is true, the click only closes the dialog and no
        // service is started.
        if (!fragment.errorShown)
        {
            Intent intent = new Intent(fragment.getActivity(), BackupRestoreService.class);
            Toast.makeText(fragment.getActivity(), "Saving Backup starts...", Toast.LENGTH_SHORT).show();
            fragment.getActivity().startService(intent);
        }
    }
}
