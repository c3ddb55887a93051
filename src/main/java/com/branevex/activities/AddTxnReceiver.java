/*
 * Broadcast receiver created with a ReimbursementsActivity; whatever broadcast reaches it,
 * onReceive only writes one error-level log line under the WhizLib tag.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AddTxnReceiver  extends BroadcastReceiver {

    final ReimbursementsActivity reimbursementsActivity;

    AddTxnReceiver(ReimbursementsActivity reimbursementsActivity) {
        this.reimbursementsActivity = reimbursementsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("WhizLib", "action_add_txn");
    }
}
