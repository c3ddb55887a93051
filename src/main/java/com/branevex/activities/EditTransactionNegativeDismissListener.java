/*
 * Negative-button handler whose only effect is to dismiss its dialog; no activity state changes.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionNegativeDismissListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionNegativeDismissListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
