/*
 * Posted by UpdateTransactionTask 500 ms after a successful save. Puts the transaction date's
 * getTime() value under "beg_date" and "month" under "period_type", sets RESULT_CANCELED with that
 * intent and finishes the activity.
 */
package com.branevex.tasks;

import android.app.Activity;
import android.content.Intent;

import com.branevex.utils.PeriodUtils;

final class FinishActivityRunnable implements Runnable 
{
	@Override
	public final void run()
	{
        Intent res = new Intent();
        res.putExtra("beg_date", this.task.transaction.getTxnDate().getTime());
        PeriodUtils.GetBegEndForTypeName();
        res.putExtra("period_type", "month");
        task.activity.setResult(Activity.RESULT_CANCELED, res);

        task.activity.finish();
    }


	private final UpdateTransactionTask task;

	FinishActivityRunnable(UpdateTransactionTask task) {
        this.task = task;
    }
}
