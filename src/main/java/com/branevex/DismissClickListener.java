/*
 * Handles the Dismiss button on any notification card. It reports a "Smart Notification" event
 * whose Type matches the notification kind, then marks the stored notification as dismissed and
 * not acted on. It removes the notification from the adapter's list with a removal animation, and
 * finishes the hosting activity once the list is empty. The adapter's connection source and DAO
 * are created here on first use and kept on the adapter, so later clicks reuse them.
 */
package com.branevex;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.model.UserNotification;

import java.util.Date;

/**
 * Callback on click "Dismiss"
 */
final class DismissClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;
    final UserNotification notification;

    DismissClickListener(NotificationAdapter adapter, UserNotification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("Action", "Dismissed");

        // Only the three known kinds add a Type, so any other kind is logged with Action alone.
        if (UserNotification.ACCOUNT_MISSING == notification.getType()) {
            bundle.putString("Type", "ACCOUNT_MISSING");
            Log.d("UserNotification", "Dismissing Missing_Account notification.");
        } else if (UserNotification.BILL_PAY == notification.getType()) {
            bundle.putString("Type", "BILL_PAY");
            Log.d("UserNotification", "Dismissing Bill_Pay notification");
        } else if (UserNotification.NEW_BILL == notification.getType()) {
            bundle.putString("Type", "NEW_BILL");
            Log.d("UserNotification", "Dismissing New_Bill notification");
        }

        adapter.activity.logEvent("Smart Notification", bundle);

        // dismiss the notification.
        try {
            // Both are cached on the adapter, so only the first dismiss opens them.
            if (adapter.notificationDao == null) {
                if (adapter.connectionSource == null) {
                    adapter.connectionSource = adapter.activity.getConnection();
                }
                adapter.notificationDao = DaoFactory.getUserNotificationDao(adapter.connectionSource);
            }
            // The factory result is checked again; if it is null the database update is skipped,
            // but the card is still removed below.
            if(adapter.notificationDao != null) {
                notification.setUserActed(false);
                notification.setUserDismissed(true);
                notification.setDateModified(new Date());
                adapter.notificationDao.update(notification);
            }
        } catch (Exception ex) {
            // A failure is only logged, so the card leaves the list even when the stored record
            // was not updated.
            Log.e("WhizLib", "Failed to update UserNotification dismiss.", ex);
        }

        // remove from notification list.
        int index = adapter.notifications.indexOf(notification);
        // A result of -1 means the object is no longer in the current list, for example after
        // updateNotifications replaced it, so nothing is removed.
        if (index >= 0) {
            adapter.notifications.remove(index);
            adapter.notifyItemRemoved(index);
        }

        // finish the screen.
        if (adapter.notifications.size() == 0) {
            // Once the last card is dismissed the screen closes, so no empty list is left showing.
            adapter.activity.finish();
        }

    }
}
