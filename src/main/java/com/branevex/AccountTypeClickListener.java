/*
 * Opens AddAccountActivity from the host activity when an account-type dialog item is picked,
 * passing the chosen kind as the "type" extra.
 */
package com.branevex;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.AddAccountActivity;
import com.branevex.activities.BaseActivity;

final class AccountTypeClickListener implements DialogInterface.OnClickListener {

  final BaseActivity activity;

  AccountTypeClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Only index 0 gives "bank"; every other index, such as 1, gives "credit-card".
    String accountType = which == 0 ? "bank" : "credit-card";
    Intent intent = new Intent(this.activity, AddAccountActivity.class);
    intent.putExtra("type", accountType);
    activity.startActivity(intent);
  }
}
