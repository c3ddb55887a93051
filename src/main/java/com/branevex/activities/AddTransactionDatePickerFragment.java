package com.branevex.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.branevex.utils.DateUtils;

import java.util.Calendar;

/**
 * Picks the date of the new transaction. The time of day is kept.
 */
public class AddTransactionDatePickerFragment
  extends DialogFragment
  implements DatePickerDialog.OnDateSetListener
{
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AddNeoTransactionActivity activity = (AddNeoTransactionActivity)getActivity();
    Calendar calendar = Calendar.getInstance();
    if (activity.txnDate != null)
      calendar.setTime(activity.txnDate);
    return new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
  }

  public void onDateSet(DatePicker view, int year, int month, int day)
  {
    AddNeoTransactionActivity activity = (AddNeoTransactionActivity)getActivity();
    if (activity == null)
      return;
    Calendar calendar = Calendar.getInstance();
    if (activity.txnDate != null)
      calendar.setTime(activity.txnDate);
    calendar.set(year, month, day);
    activity.txnDate = calendar.getTime();
    activity.txnDateTV.setText(DateUtils.formatDisplayDate(activity.txnDate));
  }
}
