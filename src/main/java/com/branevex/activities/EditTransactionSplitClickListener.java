/*
 * Handles the split button. On the first click, as recorded by a stored preference flag, it shows
 * a non-cancelable intro dialog whose OK button and cancel listener both go on to
 * splitButtonClicked. On later clicks it calls splitButtonClicked directly.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

class EditTransactionSplitClickListener
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditTransactionSplitClickListener(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // the split intro dialog is shown only once
    if (Utils.getBoolean(this.activity.context, "SHOW_SPLIT_INTRO", true))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
      View introView = this.activity.getLayoutInflater().inflate(R.layout.dialog_split_intro, null);
      builder.setView(introView);
      builder.setCancelable(false);
      builder.setOnCancelListener(new EditTransactionSplitIntroCancelListener(this));
      AlertDialog alertDialog = builder.create();
      introView.findViewById(R.id.dialog_ok).setOnClickListener(new EditTransactionSplitIntroOkClickListener(this, alertDialog));
      alertDialog.show();
      // The flag is cleared as soon as the dialog is shown, before the user responds, so leaving
      // the screen during the intro still counts as having seen it.
      Utils.putBoolean(this.activity.context, "SHOW_SPLIT_INTRO", false);
      return;
    }
    this.activity.splitButtonClicked();
  }
}
