package com.branevex.dialog;

/**
 * Lets the host react to focus on the budget amount field.
 */
public interface OnFocusChangedListener {
	/**
	 * Called when the budget edit field gains or loses focus.
	 * 
	 * @param hasFocus whether the field has focus
	 */
	void onFocusChanged(boolean hasFocus);
}
