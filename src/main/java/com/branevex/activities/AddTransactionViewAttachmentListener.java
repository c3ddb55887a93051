package com.branevex.activities;

import android.view.View;

class AddTransactionViewAttachmentListener
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddTransactionViewAttachmentListener(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  /**
   * Opens the attachment whose path was captured when this listener was made.
   */
  public void onClick(View view)
  {
    this.activity.openAttachment(this.path);
  }
}
