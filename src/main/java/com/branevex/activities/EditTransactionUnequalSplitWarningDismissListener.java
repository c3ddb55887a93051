/*
 * Dismisses the unequal-split warning raised by the amount watcher; closing it needs nothing from
 * the watcher it holds.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionUnequalSplitWarningDismissListener
  implements DialogInterface.OnClickListener
{
  final EditTransactionAmountWatcher textWatcher;

  EditTransactionUnequalSplitWarningDismissListener(EditTransactionAmountWatcher textWatcher)
  {
    this.textWatcher = textWatcher;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
