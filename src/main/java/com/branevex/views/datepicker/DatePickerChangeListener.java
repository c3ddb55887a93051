/*
 * Turns a step on any of the three number pickers into a change of the whole date. It copies the
 * selection into the picker's scratch calendar and applies the step as calendar arithmetic, so
 * wrapping carries into the next field. It then clamps the result through setCurrentDate,
 * refreshes the wheels, sends a selection accessibility event and notifies the date listener.
 */
package com.branevex.views.datepicker;

import android.widget.NumberPicker;

final class DatePickerChangeListener implements NumberPicker.OnValueChangeListener {
    final DatePicker datePicker;

    DatePickerChangeListener(DatePicker datePicker) {
        this.datePicker = datePicker;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        datePicker.tempCalendar.setTimeInMillis(datePicker.currentDate.getTimeInMillis());
        if (picker == datePicker.dayPicker) {
            int maxDayOfMonth = datePicker.tempCalendar.getActualMaximum(0x5); // Calendar.DAY_OF_MONTH
            // A wrap past the end counts as one step forward, so a wheel moving from 31 to 1 on
            // the 31st lands on the 1st of the next month, not the 1st of the same month.
            if (oldVal == maxDayOfMonth && newVal == 0x1) { // wrapped from the last day to the first
                datePicker.tempCalendar.add(0x5, 0x1); // Calendar.DAY_OF_MONTH
            } else if (oldVal == 0x1 && newVal == maxDayOfMonth) { // wrapped from the first day to the last
                datePicker.tempCalendar.add(0x5, -0x1); // Calendar.DAY_OF_MONTH
            } else {
                datePicker.tempCalendar.add(0x5, newVal - oldVal); // Calendar.DAY_OF_MONTH
            }
        } else if (picker == datePicker.monthPicker) {
            // Likewise, a December-to-January wrap adds one month and moves into the next year.
            if (oldVal == 0xb && newVal == 0x0) { // wrapped from December to January
                datePicker.tempCalendar.add(0x2, 0x1); // Calendar.MONTH
            } else if (oldVal == 0x0 && newVal == 0xb) { // wrapped from January to December
                datePicker.tempCalendar.add(0x2, -0x1); // Calendar.MONTH
            } else {
                // Adding the month difference keeps the day where possible; a day past the new
                // month's length is pulled back to its last day, so the 31st moved into a 30-day
                // month becomes the 30th.
                datePicker.tempCalendar.add(0x2, newVal - oldVal); // Calendar.MONTH
            }
        } else if (picker == datePicker.yearPicker) {
            // The year is set directly because its wheel never wraps.
            datePicker.tempCalendar.set(0x1, newVal); // Calendar.YEAR
        } else {
            throw new IllegalArgumentException();
        }
        datePicker.setCurrentDate(
                datePicker.tempCalendar.get(0x1),
                datePicker.tempCalendar.get(0x2),
                datePicker.tempCalendar.get(0x5)); // Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH
        datePicker.updateSpinners();
        datePicker.sendAccessibilityEvent(0x4); // AccessibilityEvent.TYPE_VIEW_SELECTED
        if (datePicker.onDateChangedListener != null) {
            datePicker.onDateChangedListener.onDateChanged(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}
