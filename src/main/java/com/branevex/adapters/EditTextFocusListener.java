/*
 * Click handler that makes a split amount field focusable again, for both key and touch input, so
 * the user can type into it after tapping.
 */
package com.branevex.adapters;

import android.view.View;
import android.widget.EditText;

final class EditTextFocusListener implements View.OnClickListener {
    final SplitContactAdapter owner;
    final EditText editText;

    EditTextFocusListener(SplitContactAdapter adapter, EditText splitAmount) {
        this.owner = adapter;
        this.editText = splitAmount;
    }

    @Override
    public final void onClick(final View view) {
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
    }
}
