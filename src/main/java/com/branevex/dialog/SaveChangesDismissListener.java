/*
 * Button handler for the save-changes dialog that only closes it; nothing is saved and the
 * fragment reference is not read.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class SaveChangesDismissListener implements
        DialogInterface.OnClickListener {
    final SaveChangesDialogFragment fragment;

    SaveChangesDismissListener(SaveChangesDialogFragment saveChangesDialogFragment) {
        fragment = saveChangesDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
