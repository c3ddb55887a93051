/*
 * Orders users by last ping date, newest first. Null users and users with no date go after all
 * dated ones and count as equal to each other.
 */
package com.branevex.activities;

import com.branevex.db.model.User;

import java.util.Comparator;

class LastPingDateComparator implements Comparator<User> {

    @Override
    public int compare(User user1, User user2) {
        if (user1 == null || user1.getExistingUserLastPingDate() == null) {
            return (user2 == null || user2.getExistingUserLastPingDate() == null) ? 0 : 1;
        } else if (user2 == null || user2.getExistingUserLastPingDate() == null) {
            return -1;
        }
        return user2.getExistingUserLastPingDate().compareTo(user1.getExistingUserLastPingDate());
    }
}
