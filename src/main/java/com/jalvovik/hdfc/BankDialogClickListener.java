/*
 * Holds an HDFCBank reference for a dialog button whose click runs no code of its own.
 */
package com.jalvovik.hdfc;

import android.content.DialogInterface;

class BankDialogClickListener implements DialogInterface.OnClickListener {
	final HDFCBank bank;

	BankDialogClickListener(HDFCBank bank){
		this.bank = bank;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
	}
}
