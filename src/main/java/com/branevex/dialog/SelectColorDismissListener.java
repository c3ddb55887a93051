/*
 * Cancel button of the colour picker; it dismisses the fragment without reporting any colour.
 */
package com.branevex.dialog;

import android.view.View;

final class SelectColorDismissListener implements View.OnClickListener {
    final SelectColorFragment fragment;

    SelectColorDismissListener(SelectColorFragment selectColorFragment) {
        fragment = selectColorFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
