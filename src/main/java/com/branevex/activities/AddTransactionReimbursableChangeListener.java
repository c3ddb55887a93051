package com.branevex.activities;

import android.widget.CompoundButton;

/**
 * The reimbursable flag is read from the switch when the transaction is saved, so a change
 * needs no handling here.
 */
class AddTransactionReimbursableChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionReimbursableChangeListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
  }
}
