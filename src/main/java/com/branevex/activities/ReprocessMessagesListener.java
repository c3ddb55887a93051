/*
 * Dialog handler that dismisses the dialog if present, then broadcasts the REPROCESS_MESSAGES
 * action with no extras. The broadcast is sent even when the dialog argument is null.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;

class ReprocessMessagesListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	ReprocessMessagesListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null) {
			dialog.dismiss();
		}
		final Intent reprocessIntent = new Intent("com.branevex.REPROCESS_MESSAGES");
		baseActivity.sendBroadcast(reprocessIntent);
	}
}
