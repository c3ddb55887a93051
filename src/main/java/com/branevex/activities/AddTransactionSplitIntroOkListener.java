/*
 * OK button of the split intro dialog: it dismisses the dialog it was given, then opens the split
 * through the activity held by the owning click listener.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

class AddTransactionSplitIntroOkListener
  implements View.OnClickListener
{
  final AddTransactionSplitClickListener clickListener;
  final AlertDialog alertDialog;

  AddTransactionSplitIntroOkListener(AddTransactionSplitClickListener clickListener, AlertDialog alertDialog)
  {
    this.clickListener = clickListener;
    this.alertDialog = alertDialog;
  }

  public void onClick(View view)
  {
    this.alertDialog.dismiss();
    this.clickListener.activity.splitButtonClicked();
  }
}
