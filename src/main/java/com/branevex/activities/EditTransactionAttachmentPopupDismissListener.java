/*
 * Dialog button handler that closes its dialog and also the activity's topPopUp. The popup is
 * checked for null and visibility, so it is dismissed only when it exists and is showing.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionAttachmentPopupDismissListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionAttachmentPopupDismissListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if ((this.activity.topPopUp != null) && (this.activity.topPopUp.isShowing()))
      this.activity.topPopUp.dismiss();
  }
}
