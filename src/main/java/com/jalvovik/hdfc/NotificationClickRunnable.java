/*
 * Handles the Intent from a tapped notification in one of two ways. If the intent carries "data"
 * and "type", it cancels the notification and passes data and requestType to the page's
 * onNotificationUPIClick. If it carries no "data", it builds campaign JSON through the bank, keeps
 * it in HDFCBank.lastCampaign and passes it to onNotificationClick. Both paths then dismiss the
 * bank's progress dialog.
 */
package com.jalvovik.hdfc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationClickRunnable implements Runnable {
    final HDFCBank bank;
    private final Intent intent;

    NotificationClickRunnable(HDFCBank bank, Intent intent) {
        this.bank = bank;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent != null) {
            // When "data" is present but "type" is absent, no branch runs: the notification stays
            // and the progress dialog is not dismissed.
            if (intent.getStringExtra("data") != null) {
                if (intent.getStringExtra("type") != null) {
                    try {
                        // notifyId defaults to 1 when the extra is missing, so the notification
                        // with id 1 is the one cancelled.
                        int notifyId = intent.getIntExtra("notifyId", 1);
                        Log.e("notifyId", notifyId + ",data" + intent.getStringExtra("data"));
                        NotificationManager notificationManager = (NotificationManager) bank.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifyId);
                        // org.json's put removes a key when the value is null, so a missing
                        // requestType is left out of the object.
                        JSONObject json = new JSONObject();
                        json.put("data", intent.getStringExtra("data"));
                        json.put("requestType", intent.getStringExtra("requestType"));
                        // json.toString() is inserted as a JavaScript object literal, not as a
                        // quoted string.
                        bank.appView.loadUrl("javascript:onNotificationUPIClick( " + json.toString() + " );");
                        // The dialog is dismissed after loadUrl is called, so the progress dialog
                        // must already exist when this runs.
                        bank.progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("onNewIntent", intent.getStringExtra("Title") + "," + intent.getStringExtra("Message")
                        + "," + intent.getStringExtra("buttonText")
                        + intent.getStringExtra("template") + intent.getStringExtra("buttonText"));
                int notifyId = intent.getIntExtra("notifyId", 1);
                Log.e("notifyId", "" + notifyId);
                NotificationManager notificationManager = (NotificationManager) bank.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
                // lastCampaign is a static field, so the latest campaign payload stays on HDFCBank
                // after this runnable ends.
                HDFCBank.lastCampaign = bank.buildJsonData(intent);
                bank.appView.loadUrl("javascript:onNotificationClick( " + HDFCBank.lastCampaign + " );");
                bank.progressDialog.dismiss();
                Log.i("JSONData", HDFCBank.lastCampaign);
            }
        }
    }
}
