/*
 * Closes the dialog whose button was pressed and serves as the terms dialog's Close button; a null
 * dialog is ignored.
 */
package com.branevex;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

    final CouponAdapter adapter;

    DialogDismissListener(final CouponAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
