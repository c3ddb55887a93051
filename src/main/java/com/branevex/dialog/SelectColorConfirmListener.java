/*
 * Confirm button of the colour picker. It passes the ColorPicker's current colour to the
 * fragment's colorListener when one is set, then dismisses the fragment in either case.
 */
package com.branevex.dialog;

import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;

final class SelectColorConfirmListener implements View.OnClickListener {
    final SelectColorFragment fragment;
    final ColorPicker picker;

    SelectColorConfirmListener(SelectColorFragment selectColorFragment, ColorPicker colorPicker) {
        fragment = selectColorFragment;
        picker = colorPicker;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.colorListener != null) {
            fragment.colorListener.onColorSelected(picker.getColor());
        }

        fragment.dismiss();
    }
}
