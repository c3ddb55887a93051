package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$13
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$13(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Tapping this view opens the transaction type spinner.
   */
  public void onClick(View view)
  {
    this.activity.spinnerTxnTypeNames.performClick();
  }
}
