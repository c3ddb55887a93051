package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$18
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$18(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Passes the clicked view on to showPopupWindow.
    this.activity.showPopupWindow(view);
  }
}
