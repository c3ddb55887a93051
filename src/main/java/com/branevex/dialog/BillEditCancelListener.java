/*
 * Cancel button for the bill editor. It cancels the dialog, which also runs any cancel listener
 * set on it, then logs an "Edit Bill" cancellation through the host BaseActivity.
 */
package com.branevex.dialog;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

final class BillEditCancelListener implements
        DialogInterface.OnClickListener {
    final EditUserBillDialogFragment fragment;

    BillEditCancelListener(EditUserBillDialogFragment billFragment) {
        fragment = billFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        ((BaseActivity) fragment.getActivity()).logEventCancelled("Edit Bill");
    }
}
