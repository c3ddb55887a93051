/*
 * Turns keypad presses into pin entry: each press writes one digit into whichever pin field has
 * focus, moves focus to the next field and empties it, and submits once every field is filled.
 * Normal unlock uses four fields. While forgotInProgress is set, the chain goes on from the fourth
 * field into two extra fields, and submission waits for all six. All field state lives on the
 * activity, so this listener and the activity's other code act on the same views.
 */
package com.branevex.passcodelock;

import android.view.View;

import com.branevex.whizlib.R;

final class KeypadClickListener implements View.OnClickListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    KeypadClickListener(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Changed only when the view id matches one of the ten digit buttons, which map one to one
        // onto 0 through 9.
        int digit = -1;
        
        if (id == R.id.button0) {
            digit = 0;
        } else if (id == R.id.button1) {
            digit = 1;
        } else if (id == R.id.button2) {
            digit = 2;
        } else if (id == R.id.button3) {
            digit = 3;
        } else if (id == R.id.button4) {
            digit = 4;
        } else if (id == R.id.button5) {
            digit = 5;
        } else if (id == R.id.button6) {
            digit = 6;
        } else if (id == R.id.button7) {
            digit = 7;
        } else if (id == R.id.button8) {
            digit = 8;
        } else if (id == R.id.button9) {
            digit = 9;
        }
        
        // --- add the number into the fields
        String number = String.valueOf(digit);
        // Only the focused field is written. Emptying the next field as focus moves means a
        // retyped pin overwrites old digits; with focus on field 2, a press fills field 2, then
        // focuses and empties field 3.
        if (activity.pinDigit1.isFocused()) {
            activity.pinDigit1.setText(number);
            activity.pinDigit2.requestFocus();
            activity.pinDigit2.setText("");
        } else if (activity.pinDigit2.isFocused()) {
            activity.pinDigit2.setText(number);
            activity.pinDigit3.requestFocus();
            activity.pinDigit3.setText("");
        } else if (activity.pinDigit3.isFocused()) {
            activity.pinDigit3.setText(number);
            activity.pinDigit4.requestFocus();
            activity.pinDigit4.setText("");
        } else if (activity.pinDigit4.isFocused()) {
            activity.pinDigit4.setText(number);
            // Outside forgot mode focus stays on the fourth field, so a further press overwrites
            // that digit.
            if (activity.forgotInProgress) {                
                activity.extraPinDigit1.requestFocus();
                activity.extraPinDigit1.setText("");
            }
        } else if(activity.forgotInProgress && activity.extraPinDigit1.isFocused()) {
            activity.extraPinDigit1.setText(number);
            activity.extraPinDigit2.requestFocus();
            activity.extraPinDigit2.setText("");
        } else if(activity.forgotInProgress && activity.extraPinDigit2.isFocused()) {
            // Last field of forgot mode; focus stays here.
            activity.extraPinDigit2.setText(number);
        }
        
        // --- automatically unlock when the user enters the 4 digit pin,
        // unless forgot password is in progress in which case the user has
        // to enter the two extra digits as well.
        if (!activity.forgotInProgress) {
            // Checked after every press, so the press that fills the last empty field submits:
            // with 1, 2 and 3 entered and focus on field 4, pressing 7 calls onPasscodeSubmitted.
            if (activity.pinDigit4.getText().toString().length() > 0 && activity.pinDigit3.getText().toString().length() > 0
                    && activity.pinDigit2.getText().toString().length() > 0 && activity.pinDigit1.getText().toString().length() > 0) {
                activity.onPasscodeSubmitted();
            }
       
        } else if (activity.pinDigit4.getText().toString().length() > 0 && activity.pinDigit3.getText().toString().length() > 0
                && activity.pinDigit2.getText().toString().length() > 0 && activity.pinDigit1.getText().toString().length() > 0
                && activity.extraPinDigit1.getText().toString().length() > 0 && activity.extraPinDigit2.getText().toString().length() > 0) {
            // --- disable edittexts and keypad
            activity.setKeypadEnabled(false);
            // In forgot mode the keypad is disabled just before submitting, so presses made after
            // all six digits are in do not alter them.
            activity.onPasscodeSubmitted();
        }
    }

}
