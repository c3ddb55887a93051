/*
 * Click listener for the dialog's cancel button; it dismisses the dialog without notifying the
 * date-set callback.
 */
package com.branevex.views.datepicker;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final DatePickerDialog dialog;

    CancelClickListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
