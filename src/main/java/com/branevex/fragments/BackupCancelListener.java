/*
 * Handles the Cancel button of the PIN prompt shown before a manual backup. It only dismisses the
 * dialog, so nothing else happens.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class BackupCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final BackupClickListener listener;

    BackupCancelListener(BackupClickListener backupclicklistener)
    {
        listener = backupclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
