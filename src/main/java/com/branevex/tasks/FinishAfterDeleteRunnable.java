package com.branevex.tasks;

/**
 * Posted after a successful delete to close the task's activity.
 */
final class FinishAfterDeleteRunnable implements Runnable {
  final DeleteUserBillerTask task;

  FinishAfterDeleteRunnable(DeleteUserBillerTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.activity.finish();
  }
}
