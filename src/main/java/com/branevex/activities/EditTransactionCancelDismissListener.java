/*
 * Dialog button handler whose only effect is to dismiss its own dialog, leaving the edit screen
 * and its state untouched.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionCancelDismissListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionCancelDismissListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
