/*
 * Click handler for an attachment thumbnail that calls the activity's showPopupWindow, passing the
 * clicked view.
 */
package com.branevex.activities;

import android.view.View;

class AddTransactionThumbnailClickListener
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionThumbnailClickListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
