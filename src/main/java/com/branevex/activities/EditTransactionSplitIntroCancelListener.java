/*
 * If the split intro dialog is canceled, still opens the split flow through the activity reached
 * via the originating click listener.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionSplitIntroCancelListener
  implements DialogInterface.OnCancelListener
{
  final EditTransactionSplitClickListener clickListener;

  EditTransactionSplitIntroCancelListener(EditTransactionSplitClickListener clickListener)
  {
    this.clickListener = clickListener;
  }

  public void onCancel(DialogInterface dialog)
  {
    this.clickListener.activity.splitButtonClicked();
  }
}
