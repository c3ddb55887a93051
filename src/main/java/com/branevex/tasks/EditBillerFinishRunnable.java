/*
 * Delayed version of EditBillerTask's finish path. When returnResult is set, it returns code 2
 * with "aId" set to the biller's account id ending in "x" plus the suffix. It then finishes the
 * activity.
 */
package com.branevex.tasks;

import android.content.Intent;
import android.os.Bundle;

final class EditBillerFinishRunnable implements Runnable {
  final EditBillerTask task;

  EditBillerFinishRunnable(EditBillerTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    if (task.returnResult) {
      Bundle bundle = new Bundle();
      bundle.putString("aId",
          EditBillerTask.replaceSuffix(task.biller.getAccountId(), 'x' + task.suffix));
      Intent intent = new Intent();
      intent.putExtras(bundle);
      task.activity.setResult(2, intent);
    }
    task.activity.finish();
  }
}
