/*
 * Shows the activity's attachment popup, passing the clicked view to showPopupWindow.
 */
package com.branevex.activities;

import android.view.View;

class EditTransactionShowAttachmentPopupListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionShowAttachmentPopupListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
