/*
 * Deferred step for EditAccountTask. When the task's returnResult is set, it sets result code 2
 * with the id from buildNewAccountId under "aId", then finishes the task's activity.
 */
package com.branevex.tasks;

import android.content.Intent;
import android.os.Bundle;

final class EditAccountFinishRunnable implements Runnable {
  final EditAccountTask task;

  EditAccountFinishRunnable(EditAccountTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    if (task.returnResult) {
      Bundle bundle = new Bundle();
      bundle.putString("aId", task.buildNewAccountId());
      Intent intent = new Intent();
      intent.putExtras(bundle);
      task.activity.setResult(2, intent);
    }
    task.activity.finish();
  }
}
