/*
 * Button handler for the connection dialog that only closes it; the stored fragment reference is
 * not read on click.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

final class ConnectionDismissListener implements
        DialogInterface.OnClickListener {
    final ConnectionDialogFragment fragment;

    ConnectionDismissListener(ConnectionDialogFragment connectionDialogFragment) {
        fragment = connectionDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
