/*
 * Dismisses the dialog before calling the activity's splitButtonClicked, which moves the user from
 * a prompt into the split flow.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionContinueToSplitListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionContinueToSplitListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.splitButtonClicked();
  }
}
