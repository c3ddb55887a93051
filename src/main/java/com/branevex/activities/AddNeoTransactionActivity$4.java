package com.branevex.activities;

import android.widget.CompoundButton;

/**
 * The reimbursable flag is read from the switch when the transaction is saved, so a change
 * needs no handling here.
 */
class AddNeoTransactionActivity$4
  implements CompoundButton.OnCheckedChangeListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$4(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
  }
}
