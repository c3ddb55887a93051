/*
 * Positive-button handler for the connection dialog from BillsAdapter.showConnectionDialog. It
 * only dismisses the dialog.
 */
package com.branevex;

import android.content.DialogInterface;

final class BillsDismissDialogListener implements DialogInterface.OnClickListener {

	BillsDismissDialogListener(BillsAdapter billsAdapter) {
		this.adapter = billsAdapter;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}

	final BillsAdapter adapter;
}
