/*
 * Dismisses the dialog, then saves through the activity's saveTxn with false; what that flag
 * selects is decided inside saveTxn.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionSaveChangesListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionSaveChangesListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.saveTxn(false);
  }
}
