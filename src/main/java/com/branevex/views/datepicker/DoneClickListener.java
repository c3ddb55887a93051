/*
 * Click listener for the done button: it reads the picker's year and month, reports them to the
 * dialog's date-set callback, and then dismisses the dialog.
 */
package com.branevex.views.datepicker;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
    final DatePickerDialog dialog;

    DoneClickListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        OnDateSetListener callback = this.dialog.callback;
        int year = this.dialog.datePicker.getYear();
        int month = this.dialog.datePicker.getMonth();
        this.dialog.datePicker.getDayOfMonth();
        callback.onDateSet(year, month);
        this.dialog.dismiss();
    }
}
