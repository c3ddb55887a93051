package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$21
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$21(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Dismisses the prompt, then continues into the split flow through splitButtonClicked.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.splitButtonClicked();
  }
}
