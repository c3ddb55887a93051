/*
 * Handles a tap on the refer-and-earn banner that ReferralLoadTask adds. It logs a "Refer and
 * Earn" event with source "Summary Banner", then opens ReferralInfoActivity through the task's
 * manager activity.
 */
package com.branevex.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.ReferralInfoActivity;

final class ReferralClickListener implements View.OnClickListener {

    final ReferralLoadTask loadTask;

    ReferralClickListener(ReferralLoadTask loadTask) {
        this.loadTask = loadTask;
    }


    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Summary Banner");
        loadTask.manager.activity.logEvent("Refer and Earn", bundle);
        Intent intent = new Intent(loadTask.manager.activity, ReferralInfoActivity.class);
        loadTask.manager.activity.startActivity(intent);
    }

}
