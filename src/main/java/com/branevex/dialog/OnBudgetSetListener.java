package com.branevex.dialog;

/**
 * Fired after the new budget is committed, before the dialog closes.
 */
public interface OnBudgetSetListener {
	/**
	 * Called when budget is set
	 */

	void onBudgetSet();
}
