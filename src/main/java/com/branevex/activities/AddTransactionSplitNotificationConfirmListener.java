/*
 * Positive button of a split notification dialog: it dismisses the dialog and creates the
 * transaction by calling createTxn with false.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionSplitNotificationConfirmListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionSplitNotificationConfirmListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.createTxn(false);
  }
}
