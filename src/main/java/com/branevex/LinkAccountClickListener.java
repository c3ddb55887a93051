/*
 * Handles the Link Account button on a missing-bank-account notification card. It reports a "Smart
 * Notification" event with type ACCOUNT_MISSING and action Clicked through the hosting activity.
 * It then opens LinkAccountActivity with the notification's transaction id as txnId and its own id
 * as unId.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.LinkAccountActivity;
import com.branevex.db.model.UserNotification;

/**
 * Callback on Click Link Account.
 */
final class LinkAccountClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;
    final UserNotification notification;

    LinkAccountClickListener(NotificationAdapter adapter, UserNotification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }


    @Override
    public void onClick(View view) {

        Log.d("UserNotification", "Clicked Link Missing_Account");

        Bundle bundle = new Bundle();
        bundle.putString("Type", "ACCOUNT_MISSING");
        bundle.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", bundle);

        Intent intent = new Intent(adapter.activity, LinkAccountActivity.class);

        // These are the same extra keys the bill-pay and new-bill listeners pass.
        intent.putExtra("txnId", notification.getTxnId());
        intent.putExtra("unId", notification.getId());

        adapter.activity.startActivity(intent);

    }
}
