/*
 * Abandons the edit: dismisses the dialog when one is given, logs the cancel event, then finishes
 * the activity. The null check lets onClick run without any dialog.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionCancelEditingListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionCancelEditingListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
    this.activity.logEvent("Edit Txn Canceled");
    this.activity.finish();
  }
}
