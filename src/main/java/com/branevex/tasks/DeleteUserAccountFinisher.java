/*
 * Runnable posted by DeleteUserAccountTask that sets result code 1 on the task's activity and then
 * finishes it.
 */
package com.branevex.tasks;

final class DeleteUserAccountFinisher implements Runnable {

    final DeleteUserAccountTask task;

    DeleteUserAccountFinisher(DeleteUserAccountTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.setResult(1);
        task.activity.finish();
    }
}
