/*
 * Stores one View.OnClickListener given through its setter, replacing any earlier listener.
 */
package com.jalvovik.popup;

import android.view.View;

public class ClickListenerHolder{
	private View.OnClickListener clickListener;
	
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}
}
