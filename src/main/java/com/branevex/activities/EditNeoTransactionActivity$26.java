package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$26
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;
  /**
   * The path is captured per listener, so each view opens its own attachment.
   */
  final String path;

  EditNeoTransactionActivity$26(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.openAttachment(this.path);
  }
}
