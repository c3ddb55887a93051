/*
 * Confirm handler for reloading bills. It dismisses the dialog, hides the anchor view, logs the
 * event, shows a toast, and sends a broadcast asking for a reload.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class RecreateBillsConfirmListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	final View anchorView;
	
	RecreateBillsConfirmListener(final BaseActivity baseActivity, final View anchorView) {
		this.baseActivity = baseActivity;
		this.anchorView = anchorView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null) {
			dialog.dismiss();
		}
		// The anchor may be null, so it is hidden only when present.
		if(anchorView != null) {
			anchorView.setVisibility(View.GONE);
		}
		baseActivity.logEvent("Recreate Bills");
		Toast.makeText(baseActivity.context, "Your bills will reload in a few seconds", Toast.LENGTH_LONG).show();
		Log.i("WhizLib", "Sending the New_MESSAGES broadcast...");
		// Receivers match on this custom action string, and the boolean extra reload_bills=true
		// travels with it.
		final Intent reloadIntent = new Intent("com.branevex.NEW_MESSAGES");
		reloadIntent.putExtra("reload_bills", true);
		baseActivity.context.sendBroadcast(reloadIntent);
	}
}
