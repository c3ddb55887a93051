/*
 * Discards unsaved edits by dismissing the dialog and finishing the activity; nothing is saved or
 * logged on this path.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionDiscardChangesListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionDiscardChangesListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
