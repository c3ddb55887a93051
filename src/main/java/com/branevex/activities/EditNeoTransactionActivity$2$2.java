package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

class EditNeoTransactionActivity$2$2
  implements View.OnClickListener
{
  final EditNeoTransactionActivity$2 clickListener;
  final AlertDialog alertDialog;

  EditNeoTransactionActivity$2$2(EditNeoTransactionActivity$2 clickListener, AlertDialog alertDialog)
  {
    this.clickListener = clickListener;
    this.alertDialog = alertDialog;
  }

  /**
   * This button belongs to the custom layout, not the dialog, so it dismisses the dialog itself
   * before continuing.
   */
  public void onClick(View view)
  {
    this.alertDialog.dismiss();
    this.clickListener.activity.splitButtonClicked();
  }
}
