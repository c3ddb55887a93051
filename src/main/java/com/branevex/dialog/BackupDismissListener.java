/*
 * Button handler for the backup dialog that only dismisses the dialog; it starts no backup and
 * logs nothing.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class BackupDismissListener implements DialogInterface.OnClickListener {
    final BackupDialogFragment fragment;

    BackupDismissListener(BackupDialogFragment backupDialogFragment) {
        fragment = backupDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
