package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records whether the split-type spinner is on equal split and passes that choice to the
 * fragment's split adapter.
 */
final class SplitTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    final SplitGroupSpinnerInitializer spinnerInitializer;

    SplitTypeSelectionListener(SplitGroupSpinnerInitializer spinnerInitializer1) {
        spinnerInitializer = spinnerInitializer1;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        // The first entry selects an equal split
        if (index == 0) {
            spinnerInitializer.splitFragment.splitEnabled = true;
            spinnerInitializer.splitFragment.usedUpAmountContainer.setVisibility(View.GONE);
        } else {
            spinnerInitializer.splitFragment.splitEnabled = false;
            spinnerInitializer.splitFragment.usedUpAmountContainer.setVisibility(View.VISIBLE);
        }
        // The adapter is updated only once data is loaded and the adapter exists; before
        // that, only the flag changes.
        if (spinnerInitializer.splitFragment.dataLoaded
                && spinnerInitializer.splitFragment.splitCalculator != null) {
            spinnerInitializer.splitFragment.splitCalculator.setEqualSplit(
                    spinnerInitializer.splitFragment.splitEnabled);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
