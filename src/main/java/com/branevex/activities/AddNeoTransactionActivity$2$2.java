package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

class AddNeoTransactionActivity$2$2
  implements View.OnClickListener
{
  final AddNeoTransactionActivity$2 clickListener;
  final AlertDialog alertDialog;

  AddNeoTransactionActivity$2$2(AddNeoTransactionActivity$2 clickListener, AlertDialog alertDialog)
  {
    this.clickListener = clickListener;
    this.alertDialog = alertDialog;
  }

  /**
   * The intro's OK button closes the dialog and then opens the split flow.
   */
  public void onClick(View view)
  {
    this.alertDialog.dismiss();
    this.clickListener.activity.splitButtonClicked();
  }
}
