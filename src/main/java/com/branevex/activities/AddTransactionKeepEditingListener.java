/*
 * Dialog button that only dismisses the dialog, after a null check, so the user stays on the
 * add-transaction screen with their edits intact.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionKeepEditingListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionKeepEditingListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
  }
}
