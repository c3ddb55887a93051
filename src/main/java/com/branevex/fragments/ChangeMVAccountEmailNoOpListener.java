/*
 * Click listener that does nothing; it holds the change-email dialog but never reads it.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class ChangeMVAccountEmailNoOpListener implements DialogInterface.OnClickListener {

	final ChangeMVAccountEmailDialog dialog;
	
	ChangeMVAccountEmailNoOpListener(ChangeMVAccountEmailDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}	
}
