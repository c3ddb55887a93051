package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.branevex.Utils;

/**
 * Confirms a manual backup. Without a connection it shows an error instead, and the confirm button
 * then only closes the dialog (BackupStartListener reads errorShown).
 */
public class BackupDialogFragment extends DialogFragment {

    boolean errorShown;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Backup");
        errorShown = !Utils.isOnline(getActivity());
        if (errorShown) {
            builder.setMessage("No internet connection. Please connect and try again.");
        } else {
            builder.setMessage("Save a backup of your data now?");
            builder.setNegativeButton("CANCEL", new BackupDismissListener(this));
        }
        builder.setPositiveButton("OK", new BackupStartListener(this));
        return builder.create();
    }
}
