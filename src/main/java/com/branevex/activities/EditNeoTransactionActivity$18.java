package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$18
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$18(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Negative choice: the dialog closes and nothing else changes.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
