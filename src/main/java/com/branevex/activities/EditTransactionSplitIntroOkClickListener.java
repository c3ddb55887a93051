/*
 * OK handler for the split intro: dismisses the dialog it was given at construction, then opens
 * the split flow, so closing the intro this way always leads into splitting.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

class EditTransactionSplitIntroOkClickListener
  implements View.OnClickListener
{
  final EditTransactionSplitClickListener clickListener;
  final AlertDialog alertDialog;

  EditTransactionSplitIntroOkClickListener(EditTransactionSplitClickListener clickListener, AlertDialog alertDialog)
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
