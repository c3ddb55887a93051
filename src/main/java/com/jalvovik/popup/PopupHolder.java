/*
 * A concrete popup holder that inherits BasePopupHolder's dismiss support unchanged.
 */
package com.jalvovik.popup;

public class PopupHolder extends BasePopupHolder{
	
	public PopupHolder() {
		
	}
	
	
}
