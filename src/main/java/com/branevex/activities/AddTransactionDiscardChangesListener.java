/*
 * Dialog button that abandons the new transaction: it dismisses the dialog when one is given, logs
 * a cancel event, then finishes the activity without saving.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionDiscardChangesListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionDiscardChangesListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
    this.activity.logEvent("Add Txn Canceled");
    this.activity.finish();
  }
}
