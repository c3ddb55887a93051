/*
 * Input filter that lets a pin field take at most one decimal digit per edit: pasted
 * multi-character text and non-digits are dropped, and deletions pass through.
 */
package com.branevex.passcodelock;

import android.text.InputFilter;
import android.text.Spanned;

final class DigitInputFilter implements InputFilter {
    final AbstractPasscodeKeyboardActivity activity;
    
    DigitInputFilter(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Under InputFilter, null keeps the edit as typed and an empty string drops it, so an
        // empty source (a deletion) is accepted.
        String result = null;
        
        // --- do not allow user to input anything other
        // than digits
        if (source.length() > 1)
            result = "";
        else if (source.length() == 0)
            result = null;
        else {
            result = "";
            try {
                // A single non-digit such as "a" throws and leaves result empty, rejecting it; a
                // Unicode digit that parseInt accepts is written back in ASCII form.
                int value = Integer.parseInt(source.toString());
                if (value >= 0 && value <= 9) {
                    result = String.valueOf(value);
                }
            } catch (NumberFormatException e) {}
        }
        
        return result;
    }
}
