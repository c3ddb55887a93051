/*
 * Answers No on the delete-confirmation dialog by dismissing it, leaving the group and the
 * activity untouched.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class SplitGroupsTimelineCancelListener implements DialogInterface.OnClickListener {
    final SplitGroupsTimelineActivity activity;

    SplitGroupsTimelineCancelListener(SplitGroupsTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
