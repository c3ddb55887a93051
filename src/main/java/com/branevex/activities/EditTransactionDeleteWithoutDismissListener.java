/*
 * Deletes the transaction through deleteTxn and does nothing else; unlike the other delete
 * handlers, it neither dismisses the dialog nor logs an event.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionDeleteWithoutDismissListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionDeleteWithoutDismissListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.deleteTxn();
  }
}
