/*
 * When the delete control is clicked, opens the activity's confirmation dialog for deleting the
 * attachment at the path fixed at construction.
 */
package com.branevex.activities;

import android.view.View;

class EditTransactionAttachmentDeleteClickListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditTransactionAttachmentDeleteClickListener(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.createDialog(this.path).show();
  }
}
