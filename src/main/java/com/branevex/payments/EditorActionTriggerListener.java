package com.branevex.payments;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionTriggerListener implements View.OnClickListener {

    final BillPayDetailsForm formHandler;

    final TextView.OnEditorActionListener editorActionListener;

    EditorActionTriggerListener(BillPayDetailsForm formHandler, TextView.OnEditorActionListener editorActionListener) {
        this.formHandler = formHandler;
        this.editorActionListener = editorActionListener;
    }

    @Override
    public final void onClick(View v) {
        this.editorActionListener.onEditorAction(null, EditorInfo.IME_ACTION_GO, null);
    }
}
