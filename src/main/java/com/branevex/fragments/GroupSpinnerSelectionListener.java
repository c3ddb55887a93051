package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;

final class GroupSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final SplitNewGroupFragment splitFragment;

    GroupSpinnerSelectionListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        // The spinner position is passed on unchanged as the payer position; splitCalculator must
        // be non-null when a selection fires.
        splitFragment.splitCalculator.setPayer(index);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
}
