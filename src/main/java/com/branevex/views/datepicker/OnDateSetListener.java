/*
 * Receives the year and zero-based month chosen when done is pressed.
 */
package com.branevex.views.datepicker;

public interface OnDateSetListener {
    void onDateSet(int year, int month);
}
