/*
 * Main-looper handler for ReimbursementsActivity: every message it handles, whatever its code, has
 * the activity build its tutorial overlays, showing them only on the first load.
 */
package com.branevex.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TutorialHandler extends Handler {

    final ReimbursementsActivity reimbursementsActivity;

    TutorialHandler(ReimbursementsActivity reimbursementsActivity, Looper looper) {
        super(looper);
        this.reimbursementsActivity = reimbursementsActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        reimbursementsActivity.fillUpTutorialScreens(reimbursementsActivity.isFirstTimeLoad());

    }

}
