package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$1$1
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity$1 textWatcher;

  /**
   * Only dismisses the warning, leaving the user to adjust the split.
   */
  AddNeoTransactionActivity$1$1(AddNeoTransactionActivity$1 textWatcher)
  {
    this.textWatcher = textWatcher;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
