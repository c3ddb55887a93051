/*
 * Reacts to the account spinner by storing a newly chosen account on the shared activity, or by
 * clearing it when the user picks the account the transaction already has. The adapter list is
 * indexed one lower than spinner positions.
 */
package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserAccount;

import java.util.List;

class EditTransactionAccountSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final EditNeoTransactionActivity activity;
  final List uaAdapterList;

  EditTransactionAccountSelectedListener(EditNeoTransactionActivity activity, List uaAdapterList)
  {
    this.activity = activity;
    this.uaAdapterList = uaAdapterList;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // the first spinner entry is not an account
    position += -1;
    if (position >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + position);
      this.activity.modifiedUserAccount = ((UserAccount)this.uaAdapterList.get(position));
      // Picking the original account (ids compared ignoring case) resets modifiedUserAccount to
      // null, so the label changes only for a different account.
      if (this.activity.modifiedUserAccount.getId().equalsIgnoreCase(this.activity.userAccount.getId()))
        this.activity.modifiedUserAccount = null;
      else
        this.activity.accountNameTV.setText(this.activity.getAccountName(this.activity.modifiedUserAccount));
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
