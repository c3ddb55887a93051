/*
 * Opens a month-and-year picker for the card expiry date after hiding the keyboard; the handler is
 * passed as the dialog's date callback.
 */
package com.branevex.payments;

import android.view.View;

import com.branevex.Utils;
import com.branevex.utils.DateUtils;
import com.branevex.views.datepicker.DatePickerDialog;

import java.util.Calendar;

final class ExpiryDateClickListener implements View.OnClickListener {

  final NewCardHandler handler;

  ExpiryDateClickListener(NewCardHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onClick(View v) {
    Utils.hideSoftKeyboard(handler.getActivity());
    final Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);

    DatePickerDialog dialog = new DatePickerDialog(handler.rootView.getContext(), handler, year, month, day);

    // The minimum date is one day before today, so the current month stays selectable while
    // earlier months are blocked.
    dialog.getDatePicker().setMinDate(DateUtils.addDays(c.getTime(), -1).getTime());
    dialog.setTitle("Expiry Date");
    dialog.setTitleEnabled(false);
    dialog.getDatePicker().hideDayField();
    // Numbered labels such as "01-Jan" replace the month names, and with the day field hidden only
    // month and year can be picked.
    dialog.getDatePicker().setMonthNames(new String[]{"01-Jan",
        "02-Feb",
        "03-Mar",
        "04-Apr",
        "05-May",
        "06-Jun",
        "07-Jul",
        "08-Aug",
        "09-Sep",
        "10-Oct",
        "11-Nov",
        "12-Dec"});
    dialog.show();
  }
}
