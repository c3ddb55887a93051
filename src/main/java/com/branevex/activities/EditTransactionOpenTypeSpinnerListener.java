/*
 * Lets a click on another view open the transaction-type spinner by calling performClick on
 * spinnerTxnTypeNames.
 */
package com.branevex.activities;

import android.view.View;

class EditTransactionOpenTypeSpinnerListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionOpenTypeSpinnerListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.spinnerTxnTypeNames.performClick();
  }
}
