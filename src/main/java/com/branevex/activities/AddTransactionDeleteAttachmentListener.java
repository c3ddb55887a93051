/*
 * Click handler for an attachment's delete control; it builds the activity's confirmation dialog
 * for the captured path and shows it, deleting nothing itself.
 */
package com.branevex.activities;

import android.view.View;

class AddTransactionDeleteAttachmentListener
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddTransactionDeleteAttachmentListener(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.createDialog(this.path).show();
  }
}
