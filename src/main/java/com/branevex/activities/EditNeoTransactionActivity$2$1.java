package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$2$1
  implements DialogInterface.OnCancelListener
{
  final EditNeoTransactionActivity$2 clickListener;

  EditNeoTransactionActivity$2$1(EditNeoTransactionActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }

  /**
   * A cancel still continues into splitButtonClicked, so the intro never blocks splitting.
   */
  public void onCancel(DialogInterface dialog)
  {
    this.clickListener.activity.splitButtonClicked();
  }
}
