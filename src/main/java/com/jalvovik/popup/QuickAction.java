package com.jalvovik.popup;

/**
 * A popup of actions shown over a view; popupWindow must be assigned before dismissing.
 */
public class QuickAction extends PopupHolder {

	public void dismiss() {
		dismissPopup();
	}
}
