/*
 * Focus listener whose callback ignores every focus change. Setting it on a view replaces that
 * view's earlier focus listener with one that takes no action.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class NoOpFocusListener implements OnFocusChangeListener {
	
	final BaseActivity baseActivity;
	
	NoOpFocusListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onFocusChange(final View view, final boolean hasFocus) {
		//Purposely do nothing!
	}
}
