package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserAccount;

import java.util.List;

/**
 * Picking an account shows its name and offers the transaction types of its kind. Position 0 is
 * the "select an account" header, so list index i sits at position i + 1.
 */
class AddTransactionAccountSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final AddNeoTransactionActivity activity;
  final List<UserAccount> accounts;

  AddTransactionAccountSelectedListener(AddNeoTransactionActivity activity, List<UserAccount> accounts)
  {
    this.activity = activity;
    this.accounts = accounts;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (position <= 0 || position > this.accounts.size())
      return;
    UserAccount account = this.accounts.get(position - 1);
    this.activity.userAccount = account;
    this.activity.accountNameTV.setText(this.activity.getAccountName(account));
    if ("cash".equalsIgnoreCase(account.getType()))
      this.activity.setTxnTypeAdapater(this.activity.cashAccountTransactionTypes);
    else if ("credit-card".equalsIgnoreCase(account.getType()))
      this.activity.setTxnTypeAdapater(this.activity.creditAccountTransactionTypes);
    else
      this.activity.setTxnTypeAdapater(this.activity.debitAccountTransactionTypes);
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
