package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to leave a screen without saving. The positive button discards the changes, the
 * negative one keeps the user on the screen.
 */
public class SaveChangesDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Discard changes?");
        builder.setMessage("Your changes have not been saved.");
        builder.setPositiveButton("DISCARD", positiveListener);
        builder.setNegativeButton("KEEP EDITING", negativeListener != null ? negativeListener : new SaveChangesDismissListener(this));
        return builder.create();
    }

    public final void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public final void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }
}
