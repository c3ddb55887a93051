/*
 * Applies the keyboard-or-click logic of EditTextFocusListener to a FancyEditText, and also
 * switches its hint label between the focus and normal text styles.
 */
package com.branevex.views;

import android.view.View;

import com.branevex.whizlib.R;

final class FancyEditTextFocusListener implements View.OnFocusChangeListener {

	final FancyEditText editText;
	
	FancyEditTextFocusListener(FancyEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			editText.hintLabel.setTextAppearance(editText.getContext(), R.style.HintLabelFocus);
			// With a click listener set, the field acts like a button and no keyboard is shown.
			if (editText.clickListener != null) {
				editText.hideKeyboard();
				editText.input.performClick();
			} else {
				editText.showKeyboard();
			}
		} else {
			editText.hintLabel.setTextAppearance(editText.getContext(), R.style.HintLabelNormal);
			editText.hideKeyboard();
		}
	}
	
}
