/*
 * Positive button of the delete-attachment confirmation: it closes the dialog, then has the
 * activity delete the attachment at the path captured when the dialog was built.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionDeleteAttachmentConfirmListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddTransactionDeleteAttachmentConfirmListener(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteAttachment(this.path);
  }
}
