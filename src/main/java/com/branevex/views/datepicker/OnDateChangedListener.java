/*
 * Receives each new selection from the date picker, with the month zero-based.
 */
package com.branevex.views.datepicker;

public interface OnDateChangedListener {
  void onDateChanged(int year, int month, int day);
}
