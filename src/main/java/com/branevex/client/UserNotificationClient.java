/*
 * Sends a batch of user notifications to the server and returns the ones the server sends back.
 * The list is posted as an array with executePost from BaseClient, and the answer is read as a
 * UserNotification[] and wrapped in a list. Failure or a null answer gives an empty list, never
 * null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserNotification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class UserNotificationClient extends BaseClient {

    public UserNotificationClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<UserNotification> addUserNotifications(final List<UserNotification> userNotifications) {
        // The whole list goes into the log through its toString, so every element's text form
        // appears here.
        Log.i("UserNotificationClient", "adding user notifications for user (userKey = " + this.user.getId() + ") - " + userNotifications);
        List<UserNotification> userNotificationsResult;
        try {
            // A null list would already have thrown on the log line above, which is outside the
            // try. Here toArray turns the list into the request body.
            UserNotification[] userNotificationArr = executePost("usernotification", userNotifications.toArray(), UserNotification[].class);
            if (userNotificationArr != null) {
                userNotificationsResult = Arrays.asList(userNotificationArr);
            } else {
                userNotificationsResult = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserNotificationClient", "error adding user notifications", e);
            // After an error the caller sees an empty list, the same as an empty server answer.
            userNotificationsResult = Collections.emptyList();
        }
        Log.i("UserNotificationClient", "added user notifications, count: " + userNotificationsResult.size());
        return userNotificationsResult;
    }
}
