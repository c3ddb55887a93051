/*
 * Runnable that, when run, attaches a SplitTypeSelectionListener to the fragment's split type
 * spinner. It passes itself in, so the listener reaches the fragment through it.
 */
package com.branevex.fragments;

final class SplitGroupSpinnerInitializer implements Runnable {
    final SplitNewGroupFragment splitFragment;

    SplitGroupSpinnerInitializer(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void run() {
        splitFragment.splitTypeSpinner.setOnItemSelectedListener(new SplitTypeSelectionListener(this));
    }
}
