/*
 * Runnable that finishes the given DeleteAccountTransactionTask's activity; the task posts it with
 * a 500 ms delay.
 */
package com.branevex.tasks;

final class DeleteAccountTransactionFinisher implements Runnable {

    final DeleteAccountTransactionTask task;

    DeleteAccountTransactionFinisher(DeleteAccountTransactionTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.finish();
    }
}
