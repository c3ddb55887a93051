/*
 * Confirms an attachment deletion: dismisses the dialog first, then asks the activity to delete
 * the attachment at the path captured when the listener was built.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionAttachmentDeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditTransactionAttachmentDeleteConfirmListener(EditNeoTransactionActivity activity, String path)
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
