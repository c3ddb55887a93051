package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$2$1
  implements DialogInterface.OnCancelListener
{
  final AddNeoTransactionActivity$2 clickListener;

  AddNeoTransactionActivity$2$1(AddNeoTransactionActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }

  /**
   * Cancelling the intro still continues to the split flow.
   */
  public void onCancel(DialogInterface dialog)
  {
    this.clickListener.activity.splitButtonClicked();
  }
}
