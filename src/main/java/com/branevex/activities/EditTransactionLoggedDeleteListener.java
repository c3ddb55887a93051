/*
 * Dismisses the dialog, deletes through deleteTxn, then logs the delete event; if deleteTxn
 * throws, the event is not logged.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionLoggedDeleteListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionLoggedDeleteListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteTxn();
    this.activity.logEvent("Edit Txn Delete");
  }
}
