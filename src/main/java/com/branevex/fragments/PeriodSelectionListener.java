/*
 * Receives the chosen period index together with the total number of periods.
 */
package com.branevex.fragments;

public interface PeriodSelectionListener {
    public void onSelect(int index, int max);
}
