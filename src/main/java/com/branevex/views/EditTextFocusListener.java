/*
 * Focus handler that either makes an EditText act as a tappable field or manages its soft
 * keyboard. With a click listener, gaining focus hides the keyboard and fires the click; without
 * one, gaining focus shows the keyboard; losing focus always hides it. The constructor only sets
 * the click listener, so the caller must still register this object as the focus listener.
 */
package com.branevex.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class EditTextFocusListener implements View.OnFocusChangeListener {

	private EditText editText;
	private Context context;
	private View.OnClickListener clickListener;

	public EditTextFocusListener(EditText editText, View.OnClickListener clickListener, Context context) {
		this.editText = editText;
		this.clickListener = clickListener;
		this.context = context;
		if (clickListener != null) {
			editText.setOnClickListener(clickListener);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (clickListener != null) {
				hideKeyboard();
				editText.performClick();
			} else {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		} else {
			hideKeyboard();
		}
	}
	
}
