/*
 * Confirm handler of the delete-split dialog. It dismisses the dialog and deletes the fragment's
 * split transaction through SplitRemover on the activity's database connection. It then shows a
 * toast, logs "Delete Split" and finishes the activity.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.branevex.activities.BaseActivity;
import com.branevex.utils.SplitRemover;

import java.sql.SQLException;

final class DeleteSplitConfirmListener implements DialogInterface.OnClickListener {
    final SplitNewGroupFragment splitFragment;

    DeleteSplitConfirmListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        try {
            BaseActivity activity = (BaseActivity) splitFragment.getActivity();
            if (activity != null) {
                // If removeSplit throws SQLException, the toast, the event and finish are all
                // skipped and the activity stays open; the error is only logged.
                SplitRemover.removeSplit(activity, activity.getConnection(), splitFragment.getTransaction());
                Toast.makeText(activity, "Split has been removed successfully!", Toast.LENGTH_LONG).show();
                activity.logEvent("Delete Split");
                activity.finish();
            }
        } catch (SQLException e) {
            Log.e("SplitNewGroupFragment", "error in deleting split", e);
        }
    }
}
