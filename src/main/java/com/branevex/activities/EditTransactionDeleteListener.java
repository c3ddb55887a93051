/*
 * Dialog button handler that dismisses the dialog and then deletes the transaction through
 * deleteTxn. The dialog is closed before any deletion work starts.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionDeleteListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionDeleteListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Deletes without logging an event, unlike EditTransactionLoggedDeleteListener.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteTxn();
  }
}
