/*
 * Posted by AddUserBillerTask after a successful create; returns RESULT_OK with the biller's id
 * under "user_biller_id", then finishes the task's activity.
 */
package com.branevex.tasks;

import android.app.Activity;
import android.content.Intent;

final class BillerResultRunnable implements Runnable
{
    final AddUserBillerTask task;

    BillerResultRunnable(AddUserBillerTask task) {
        this.task = task;
    }

    @Override
    public final void run()
    {
        Intent res = new Intent();
        res.putExtra("user_biller_id", task.biller.getId());
        task.activity.setResult(Activity.RESULT_OK, res);

        task.activity.finish();
    }


}
