package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Neutral button of the unequal-split warning; it only dismisses the dialog.
 */
class EditNeoTransactionActivity$1$1
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity$1 textWatcher;

  EditNeoTransactionActivity$1$1(EditNeoTransactionActivity$1 textWatcher)
  {
    this.textWatcher = textWatcher;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
