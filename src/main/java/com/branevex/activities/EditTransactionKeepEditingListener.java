/*
 * Keeps the user on the edit screen by dismissing the dialog if one is given and doing nothing
 * else, so pending edits stay in place.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditTransactionKeepEditingListener
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionKeepEditingListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
  }
}
