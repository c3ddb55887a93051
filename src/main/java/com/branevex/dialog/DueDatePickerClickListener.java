/*
 * Opens the due-date picker for the bill editor. Each click builds a new DueDatePickerFragment and
 * shows it through the host activity's support fragment manager under the tag "dueDatePicker".
 */
package com.branevex.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.branevex.activities.BaseActivity;

final class DueDatePickerClickListener implements View.OnClickListener {
    final EditUserBillDialogFragment fragment;

    DueDatePickerClickListener(EditUserBillDialogFragment billFragment) {
        fragment = billFragment;
    }

    @Override
    public final void onClick(View v) {
        EditUserBillDialogFragment.DueDatePickerFragment datePicker = new EditUserBillDialogFragment.DueDatePickerFragment();
        FragmentManager fm = ((BaseActivity) fragment.getActivity()).getSupportFragmentManager();

        datePicker.show(fm, "dueDatePicker");
    }
}
