/*
 * Handles a tapped campaign notification by cancelling the notification named in the bank
 * activity's intent, storing the intent's data as the last campaign, passing it to the web view's
 * onNotificationClick script and closing the progress dialog.
 */
package com.jalvovik.hdfc;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

class CampaignNotificationClickRunnable implements Runnable {
    final HDFCBank bank;

    CampaignNotificationClickRunnable(HDFCBank bank) {
	this.bank = bank;
    }

    @Override
    public void run() {

			// Falls back to id 1 when the intent has no notifyId extra.
			int notificationId = bank.intent.getIntExtra("notifyId", 1);
			Log.e("on Start notifyId", notificationId + "");

			NotificationManager notificationManager = (NotificationManager) bank
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
			// Kept in a static field, so the value outlives this runnable.
			HDFCBank.lastCampaign = bank.buildJsonData(bank.intent);
			// The data is placed unquoted as the script's argument.
			bank.appView.loadUrl("javascript:onNotificationClick( "
					+ HDFCBank.lastCampaign + " );");
			bank.progressDialog.dismiss();
			Log.e("on Start JSONData", HDFCBank.lastCampaign);

		}
}
