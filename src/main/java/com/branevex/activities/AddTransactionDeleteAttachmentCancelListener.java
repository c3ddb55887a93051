/*
 * Negative button of the delete-attachment confirmation: it closes the dialog and, if the
 * activity's top popup is still showing, closes that as well, leaving the attachment in place.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionDeleteAttachmentCancelListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionDeleteAttachmentCancelListener(AddNeoTransactionActivity activity)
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
