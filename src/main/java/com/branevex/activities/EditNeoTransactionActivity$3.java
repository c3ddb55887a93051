package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$3
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$3(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Toggles through setChecked, so any checked-change listener on the switch fires too.
    this.activity.reimbursableSwitch.setChecked(!this.activity.reimbursableSwitch.isChecked());
  }
}
