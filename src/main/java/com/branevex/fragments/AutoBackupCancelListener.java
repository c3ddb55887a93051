/*
 * Handles the Cancel button of the auto-backup PIN prompt built by AutoBackupToggleListener.
 * Pressing it only dismisses the dialog, so the switch keeps its old value.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class AutoBackupCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final AutoBackupToggleListener listener;

    AutoBackupCancelListener(AutoBackupToggleListener autobackuptogglelistener)
    {
        listener = autobackuptogglelistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
