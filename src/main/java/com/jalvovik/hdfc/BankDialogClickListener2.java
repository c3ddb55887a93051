/*
 * Dialog click handler holding an HDFCBank reference; its onClick takes no action for any button.
 */
package com.jalvovik.hdfc;

import android.content.DialogInterface;

class BankDialogClickListener2 implements DialogInterface.OnClickListener {
    final HDFCBank bank;

    BankDialogClickListener2(HDFCBank bank) {
	this.bank = bank;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

	}
}
