/*
 * Alert dialog that hosts a date picker, a title showing the selected date, and done and cancel
 * buttons. The dialog registers itself as the picker's date listener, so each wheel change
 * re-initialises the picker with the new date and rewrites the title. The done button reads the
 * picker and reports through the date-set callback, while cancel only dismisses. The selection
 * survives recreation through year, month and day entries in the saved bundle.
 */
package com.branevex.views.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branevex.whizlib.R;

import java.util.Calendar;

public final class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, OnDateChangedListener {

    final DatePicker datePicker;
    private final Calendar calendar;
    final OnDateSetListener callback;
    private final TextView titleView;
    /**
     * When false, updateTitle leaves the title untouched, though setTitleText still sets it
     * directly.
     */
    private boolean titleEnabled = true;

    public DatePickerDialog(Context context, OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        this(context, 0, callback, year, monthOfYear, dayOfMonth);
    }

    private DatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, 0);
        this.callback = callBack;
        // Scratch calendar used only to format the title.
        this.calendar = Calendar.getInstance();
        Context themeContext = getContext();
        setIcon(0);
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // The dialog becomes the picker's listener, replacing the null listener the picker
        // installed in its own constructor.
        this.datePicker.init(year, monthOfYear, dayOfMonth, this);
        view.findViewById(R.id.btn_done).setOnClickListener(new DoneClickListener(this));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public final void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
        // Running init again clamps and refreshes the picker and keeps this dialog as its
        // listener.
        this.datePicker.init(year, monthOfYear, dayOfMonth, this);
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    public final DatePicker getDatePicker() {
        return this.datePicker;
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    private void updateTitle(int year, int month, int day) {
        if (this.titleEnabled) {
            // Setting the three fields keeps the calendar's time of day, which the formatted title
            // does not show.
            this.calendar.set(Calendar.YEAR, year);
            this.calendar.set(Calendar.MONTH, month);
            this.calendar.set(Calendar.DAY_OF_MONTH, day);
            setTitleText(DateUtils.formatDateTime(getContext(), this.calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY));
        }
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        state.putInt("year", this.datePicker.getYear());
        state.putInt("month", this.datePicker.getMonth());
        state.putInt("day", this.datePicker.getDayOfMonth());
        return state;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        this.datePicker.init(year, month, day, this);
        // The title is built from the picker's values rather than the saved ones, so it reflects
        // any clamping that init applied.
        updateTitle(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth());
    }

    public final void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    public final void setTitleText(String title) {
        this.titleView.setText(title);
    }
}
