/*
 * Text watcher for the transaction amount field: on every edit, while a split fragment exists, it
 * parses the typed amount and passes it to the split as its new total. Only onTextChanged does any
 * work; the other two callbacks are empty.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class AddTransactionAmountWatcher
  implements TextWatcher
{
  final AddNeoTransactionActivity activity;

  AddTransactionAmountWatcher(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void afterTextChanged(Editable editable)
  {
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (this.activity.splitNewGroupFragment != null)
    {
      try
      {
        // Every character other than a digit or a dot is dropped before parsing, so "1,250.50"
        // becomes 1250.5. Empty text or text with several dots still throws NumberFormatException,
        // which is only logged below.
        double amount = Double.parseDouble(text.toString().replaceAll("[^0-9\\.]+", ""));
        try
        {
          // A RuntimeException from setTotalAmount is not passed on; it leads to the unequal-split
          // warning instead.
          this.activity.splitNewGroupFragment.setTotalAmount(amount);
        }
        catch (RuntimeException e)
        {
          // warn only once that an unequal split has to be adjusted by hand
          if (!this.activity.splitAmountChangedWarningIssued)
          {
            new AlertDialog.Builder(this.activity).setTitle("Warning").setMessage("Since the split is unequal you need to adjust the expense split before you save this transaction.").setNeutralButton("OK", new AddTransactionSplitWarningDismissListener(this)).show();
            // The flag is set right after the dialog is shown, so later edits in the same screen
            // never show it again.
            this.activity.splitAmountChangedWarningIssued = true;
          }
        }
      }
      catch (NumberFormatException e)
      {
        Log.e("WhizLib", "", e);
      }
    }
  }
}
