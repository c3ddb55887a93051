/*
 * Handles a tap on the action button of a bill-payment notification card. It reports a "Smart
 * Notification" event with type BILL_PAY and action Clicked through the hosting activity's
 * logEvent. It then starts SelectBillActivity, passing the notification's transaction id and its
 * own id as extras.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.SelectBillActivity;
import com.branevex.db.model.UserNotification;

/**
 * Callback on Click "Mark Biller".
 */
final class BillPayClickListener implements View.OnClickListener {

    /**
     * The adapter supplies the activity, which is used both for logging and as the Intent's
     * context.
     */
    final NotificationAdapter adapter;
    final UserNotification notification;

    BillPayClickListener(NotificationAdapter adapter, UserNotification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {

        Log.d("UserNotification", "Marking Bill_Pay notification.");

        Bundle bundle = new Bundle();
        bundle.putString("Type", "BILL_PAY");
        bundle.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", bundle);

        // open selectBill activity in context.

        Intent intent = new Intent(adapter.activity, SelectBillActivity.class);

        // These are the same extra keys the other action listeners pass.
        intent.putExtra("txnId", this.notification.getTxnId());
        intent.putExtra("unId", this.notification.getId());

        adapter.activity.startActivity(intent);
    }
}
