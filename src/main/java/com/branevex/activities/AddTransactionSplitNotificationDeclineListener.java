/*
 * Negative button of a split notification dialog: it dismisses the dialog, clears the activity's
 * createInitiated flag so creation is no longer marked as under way, and finishes the activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionSplitNotificationDeclineListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionSplitNotificationDeclineListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.createInitiated = false;
    this.activity.finish();
  }
}
