/*
 * Holds a PopupWindow for subclasses; dismissPopup needs popupWindow set first.
 */
package com.jalvovik.popup;

import android.widget.PopupWindow;

public class BasePopupHolder {
	protected PopupWindow popupWindow;
	
	public void dismissPopup(){
		popupWindow.dismiss();
	}

}
