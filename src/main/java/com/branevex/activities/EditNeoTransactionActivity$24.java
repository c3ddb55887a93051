package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$24
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$24(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Opens the popup window for the tapped view.
   */
  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
