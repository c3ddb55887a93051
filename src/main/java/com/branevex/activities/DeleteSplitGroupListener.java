/*
 * Handles the Yes button of the delete-group dialog by starting a DeleteSplitGroupTask for the
 * activity's group and then closing the dialog.
 */
package com.branevex.activities;

import android.content.DialogInterface;

import com.branevex.tasks.DeleteSplitGroupTask;

class DeleteSplitGroupListener implements DialogInterface.OnClickListener {
    final SplitGroupsTimelineActivity activity;

    DeleteSplitGroupListener(SplitGroupsTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The connection, message view, progress bar and group id are read from the activity at
        // click time, not when the listener was built.
        new DeleteSplitGroupTask(activity, activity.getConnection(), activity.msgText, activity.progress, activity.groupId).execute();
        dialog.dismiss();
    }
}
