/*
 * OK button of the unequal-split warning raised by the amount watcher; clicking it only dismisses
 * the dialog and leaves the split unchanged.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionSplitWarningDismissListener
  implements DialogInterface.OnClickListener
{
  final AddTransactionAmountWatcher textWatcher;

  AddTransactionSplitWarningDismissListener(AddTransactionAmountWatcher textWatcher)
  {
    this.textWatcher = textWatcher;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
