/*
 * Cancel listener for the split intro dialog; like the OK button, it goes on to the activity's
 * split flow, which it reaches through the click listener that built the dialog.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddTransactionSplitIntroCancelListener
  implements DialogInterface.OnCancelListener
{
  final AddTransactionSplitClickListener clickListener;

  AddTransactionSplitIntroCancelListener(AddTransactionSplitClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  public void onCancel(DialogInterface dialog)
  {
    this.clickListener.activity.splitButtonClicked();
  }
}
