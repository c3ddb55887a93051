/*
 * Empties an EditText as soon as it is touched, so a pin field can be retyped from scratch; other
 * view types are left alone.
 */
package com.branevex.passcodelock;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class ClearOnTouchListener implements View.OnTouchListener {
    final AbstractPasscodeKeyboardActivity activity;
    ClearOnTouchListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if(v instanceof EditText)
            ((EditText)v).setText("");
        // Returning false leaves the touch unconsumed, so the field still gets its normal focus
        // and touch handling after being emptied.
        return false;
    }
}
