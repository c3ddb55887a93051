/*
 * When clicked, opens the attachment by passing the path fixed at construction to the activity's
 * openAttachment.
 */
package com.branevex.activities;

import android.view.View;

class EditTransactionOpenAttachmentListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditTransactionOpenAttachmentListener(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.openAttachment(this.path);
  }
}
