/*
 * Dialog button handler that only dismisses the dialog. The button pressed and the stored fragment
 * play no part.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final BaseFragment fragment;

    DismissDialogListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
