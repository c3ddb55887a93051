/*
 * Negative-button handler for the offline dialog built by EmailChangeClickListener: it dismisses
 * the dialog, then opens the system Settings screen through that listener's activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class ConnectionDialogClickListener implements DialogInterface.OnClickListener {
	final EmailChangeClickListener listener;
	ConnectionDialogClickListener(EmailChangeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		listener.activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}
}
