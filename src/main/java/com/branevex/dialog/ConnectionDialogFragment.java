package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user there is no internet connection. The negative button usually opens the system
 * settings; without a positive listener the OK button only closes the dialog.
 */
public class ConnectionDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No connection");
        builder.setMessage("Please check your internet connection and try again.");
        builder.setPositiveButton("OK", positiveListener != null ? positiveListener : new ConnectionDismissListener(this));
        if (negativeListener != null) {
            builder.setNegativeButton("SETTINGS", negativeListener);
        }
        return builder.create();
    }

    public final void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public final void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }
}
