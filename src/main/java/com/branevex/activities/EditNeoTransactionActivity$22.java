package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$22
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$22(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The dialog is null-checked, so a null argument still logs the cancel and finishes.
    if (dialog != null)
      dialog.dismiss();
    this.activity.logEvent("Edit Txn Canceled");
    this.activity.finish();
  }
}
