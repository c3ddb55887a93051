/*
 * Button of the split total error dialog: it dismisses the dialog, then calls splitButtonClicked,
 * the same entry point the split icon uses.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionSplitTotalErrorListener
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionSplitTotalErrorListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.splitButtonClicked();
  }
}
