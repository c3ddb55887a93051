/*
 * Handles the Link Biller button on a new-bill notification card. It reports a "Smart
 * Notification" event with type NEW_BILL and action Clicked through the hosting activity. It then
 * starts CreateBillerActivity, passing the notification's transaction id as txnId and its own id
 * as unId.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.CreateBillerActivity;
import com.branevex.db.model.UserNotification;

/**
 * Callback on click "Link Biller"
 **/
final class NewBillClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;
    final UserNotification notification;

    NewBillClickListener(NotificationAdapter adapter, UserNotification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        Log.d("UserNotification", "Linking New_Bill notification.");

        Bundle bundle = new Bundle();
        bundle.putString("Type", "NEW_BILL");
        bundle.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", bundle);

        // open createBiller activity in context.

        Intent intent = new Intent(adapter.activity, CreateBillerActivity.class);

        // Values come from the notification captured when the card was bound, not from the card's
        // current position.
        intent.putExtra("txnId", this.notification.getTxnId());
        intent.putExtra("unId", this.notification.getId());

        adapter.activity.startActivity(intent);
    }
}
