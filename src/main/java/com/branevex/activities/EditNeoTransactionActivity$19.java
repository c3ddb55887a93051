package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$19
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$19(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Deletes without logging an event, unlike EditNeoTransactionActivity$17.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteTxn();
  }
}
