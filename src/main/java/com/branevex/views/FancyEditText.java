package com.branevex.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.whizlib.R;

/**
 * An input field with its hint shown as a small label above it once text is entered. The label
 * takes the field's android:hint and switches style with the field's focus.
 */
public class FancyEditText extends LinearLayout {

	final TextView hintLabel;
	final EditText input;
	/**
	 * The user's watcher, called before the field's own handling.
	 */
	TextWatcher textWatcher;
	/**
	 * When set, the field acts like a button: focus hides the keyboard and clicks the input.
	 */
	View.OnClickListener clickListener;
	/**
	 * The text after the last change.
	 */
	String text = "";

	public FancyEditText(Context context) {
		this(context, null);
	}

	public FancyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
		CharSequence hint = a.getText(0);
		a.recycle();
		hintLabel = new TextView(context);
		hintLabel.setText(hint);
		hintLabel.setTextAppearance(context, R.style.HintLabelNormal);
		// Hidden, but keeping its space, until there is text.
		hintLabel.setVisibility(View.INVISIBLE);
		input = new EditText(context);
		input.setHint(hint);
		input.addTextChangedListener(new FancyEditTextWatcher(this));
		input.setOnFocusChangeListener(new FancyEditTextFocusListener(this));
		addView(hintLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	final void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, 0);
	}

}
