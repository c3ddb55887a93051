package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$14
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$14(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Dismisses the dialog, then finishes the activity; nothing is saved here.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
