/*
 * Delayed step posted by CreateTransactionTask once its status message is shown: it sets an OK
 * result holding the transaction date and a month period type, then finishes or refreshes the
 * task's activity according to finishOnSuccess.
 */
package com.branevex.tasks;

import android.content.Intent;

import com.branevex.activities.BaseActivity;
import com.branevex.utils.PeriodUtils;

final class TransactionSavedRunnable implements Runnable {
    final CreateTransactionTask task;

    @Override
    public final void run() {
        final Intent intent = new Intent();
        intent.putExtra("beg_date", task.transaction.getTxnDate().getTime());
        PeriodUtils.getDefaultPeriod();
        intent.putExtra("period_type", "month");
        task.activity3.setResult(BaseActivity.RESULT_OK, intent);
        if (task.finishOnSuccess) {
            task.activity3.finish();
        } else {
            task.activity3.refreshView();
        }
    }

    TransactionSavedRunnable(CreateTransactionTask task) {
        this.task = task;
    }
}
