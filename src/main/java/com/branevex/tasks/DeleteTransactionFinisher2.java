package com.branevex.tasks;

/**
 * Finishes the task's activity. It is posted with a delay from onPostExecute.
 */
final class DeleteTransactionFinisher2 implements Runnable {

    final DeleteTransactionTask2 task;

    DeleteTransactionFinisher2(DeleteTransactionTask2 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.finish();
    }
}
