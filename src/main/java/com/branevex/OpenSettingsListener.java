/*
 * Negative-button handler for the connection dialog. It dismisses the dialog, then opens the
 * system settings screen through the adapter's activity.
 */
package com.branevex;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsListener implements DialogInterface.OnClickListener {

	OpenSettingsListener(BillsAdapter billsAdapter) {
		this.adapter = billsAdapter;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		adapter.activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	final BillsAdapter adapter;
}
