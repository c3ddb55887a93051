package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$20
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$20(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Only deletes; unlike its sibling handlers it makes no dismiss call.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.deleteTxn();
  }
}
