/*
 * Replays CreateAccountTransactionTask's completion through the owner's package-visible
 * transaction, activity4 and finishOnSave fields. The result intent carries the transaction date
 * in epoch milliseconds and period_type "month", returned with RESULT_CANCELED.
 */
package com.branevex.tasks;

import android.app.Activity;
import android.content.Intent;

import com.branevex.utils.PeriodUtils;

/**
 * Delayed step posted by CreateAccountTransactionTask.onPostExecute; it sets the same result and then
 * finishes or refreshes the activity.
 */
final class CreateTransactionFinisher implements Runnable
{
    final CreateAccountTransactionTask owner;

    CreateTransactionFinisher(final CreateAccountTransactionTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final Intent i = new Intent();

        i.putExtra("beg_date", owner.transaction.getTxnDate().getTime());
        PeriodUtils.getDefaultPeriod();
        i.putExtra("period_type", "month");
        owner.activity4.setResult(Activity.RESULT_CANCELED, i);

        if (owner.finishOnSave) {
        	owner.activity4.finish();
        }
        else {
        	owner.activity4.refreshView();
        }
    }
}
