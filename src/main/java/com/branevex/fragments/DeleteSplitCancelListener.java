/*
 * Cancel handler of the delete-split dialog: it closes the dialog and, if the fragment still has
 * an activity, records the cancellation under "Delete Split".
 */
package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

final class DeleteSplitCancelListener implements DialogInterface.OnClickListener {
    final SplitNewGroupFragment splitFragment;

    DeleteSplitCancelListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
            // The host must be a BaseActivity, or the cast throws.
            BaseActivity activity = (BaseActivity) splitFragment.getActivity();
            if (activity != null) {
                activity.logEventCancelled("Delete Split");
            }
        }
    }
}
