/*
 * Click handler for the split icon. It does nothing while splitting is disabled, shows an intro
 * dialog when the stored flag allows it, and otherwise opens the split at once. The intro's OK
 * button and its cancel listener both go on to splitButtonClicked, so the split opens after the
 * intro too.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

class AddTransactionSplitClickListener
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddTransactionSplitClickListener(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // splitButtonEnabled is switched elsewhere; the type selector, for example, turns it off for
    // every type but Spend.
    if (this.activity.splitButtonEnabled)
    {
      // the split intro dialog is shown only the first time
      if (Utils.getBoolean(this.activity.context, "SHOW_SPLIT_INTRO", true))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
        View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_split_intro, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setOnCancelListener(new AddTransactionSplitIntroCancelListener(this));
        AlertDialog alertDialog = builder.create();
        dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new AddTransactionSplitIntroOkListener(this, alertDialog));
        alertDialog.show();
        // The flag is cleared when the dialog is shown rather than when it is closed, so the intro
        // does not return even if it is never answered.
        Utils.putBoolean(this.activity.context, "SHOW_SPLIT_INTRO", false);
      }
      else
      {
        this.activity.splitButtonClicked();
      }
    }
  }
}
