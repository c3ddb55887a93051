/*
 * Flips the reimbursable switch whenever the view this listener is attached to is clicked, so a
 * view other than the switch can toggle it.
 */
package com.branevex.activities;

import android.view.View;

class EditTransactionReimbursableToggleListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionReimbursableToggleListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.reimbursableSwitch.setChecked(!this.activity.reimbursableSwitch.isChecked());
  }
}
