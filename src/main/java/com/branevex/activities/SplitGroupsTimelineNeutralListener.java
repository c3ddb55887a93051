/*
 * Answers Ok on the dialog that refuses deleting a group with transactions, simply dismissing it
 * without changing the activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class SplitGroupsTimelineNeutralListener implements DialogInterface.OnClickListener {
    final SplitGroupsTimelineActivity activity;

    SplitGroupsTimelineNeutralListener(SplitGroupsTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
