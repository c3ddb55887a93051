/*
 * Dialog button listener that closes the dialog, whichever button was pressed.
 */
package com.branevex;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final ReimbursableGroupAdapter owner;

    DismissDialogListener(ReimbursableGroupAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
