/*
 * Pushes each edit of the amount field into the split fragment's total, but only while a split
 * fragment exists. If the fragment rejects the new total, a warning is shown once, tracked by the
 * activity's splitAmountChangedWarningIssued flag.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class EditTransactionAmountWatcher
  implements TextWatcher
{
  final EditNeoTransactionActivity activity;

  EditTransactionAmountWatcher(EditNeoTransactionActivity activity)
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
        // Everything but digits and dots is stripped, so "1,250.50" parses as 1250.5; an empty
        // result or several dots throw NumberFormatException, which is logged and leaves the total
        // unchanged.
        double amount = Double.parseDouble(text.toString().replaceAll("[^0-9\\.]+", ""));
        try
        {
          this.activity.splitNewGroupFragment.setTotalAmount(amount);
        }
        catch (RuntimeException runtimeException)
        {
          // A RuntimeException from setTotalAmount is treated as an unequal split; the flag keeps
          // the dialog from reappearing on every later keystroke.
          if (!this.activity.splitAmountChangedWarningIssued)
          {
            new AlertDialog.Builder(this.activity).setTitle("Warning").setMessage("Since the split is unequal you need to adjust the expense split before you save this transaction.").setNeutralButton("OK", new EditTransactionUnequalSplitWarningDismissListener(this)).show();
            this.activity.splitAmountChangedWarningIssued = true;
          }
        }
      }
      catch (NumberFormatException numberFormatException)
      {
        Log.e("WhizLib", "", numberFormatException);
      }
    }
  }
}
