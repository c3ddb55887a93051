/*
 * Forwards each text event to the FancyEditText's optional textWatcher, then copies the text into
 * its text field and shows the hint label only while there is text.
 */
package com.branevex.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class FancyEditTextWatcher implements TextWatcher {

	final FancyEditText editText;
	
	FancyEditTextWatcher(FancyEditText editText) {
		this.editText = editText;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (editText.textWatcher != null) {
			editText.textWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		if (editText.textWatcher != null) {
			editText.textWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (editText.textWatcher != null) {
			editText.textWatcher.afterTextChanged(s);
		}
		// Set after the delegate returns, so the delegate still sees the previous value in
		// editText.text.
		editText.text = s.toString();
		if (s.length() == 0) {
			// INVISIBLE keeps the label's space in the layout, so showing it again does not shift
			// the field.
			editText.hintLabel.setVisibility(View.INVISIBLE);
		} else {
			editText.hintLabel.setVisibility(View.VISIBLE);
		}
	}
	
}
