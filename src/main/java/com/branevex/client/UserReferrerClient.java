/*
 * Pulls the current user's referrer records from the server: the full set through isReadOnlyMode,
 * or only those changed since a date. Both methods call the inherited executeGet with a path and
 * the UserReferrer[] type and wrap the array as a list. A null answer or an exception is turned
 * into an empty list. No state is changed here.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserReferrer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserReferrerClient extends BaseClient {

    public UserReferrerClient(final Context context, final User user) {
        super(context, user);
    }

    /**
     * Despite its name, this method returns the full list of user referrers from the
     * "userreferrer" endpoint.
     */
    public final List<UserReferrer> isReadOnlyMode() {
        Log.i("UserReferrerClient", "getting all user referrers for user (userKey = " + this.user.getId() + ")");
        List<UserReferrer> userReferrers;
        try {
            // No query map is sent, so nothing narrows the request.
            UserReferrer[] userReferrerArr = executeGet("userreferrer", null, UserReferrer[].class);
            if (userReferrerArr != null) {
                userReferrers = Arrays.asList(userReferrerArr);
            } else {
                userReferrers = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserReferrerClient", "error getting all user referrers", e);
            // The exception is logged and replaced with an empty list, which callers cannot tell
            // apart from "no referrers".
            userReferrers = Collections.emptyList();
        }
        Log.i("UserReferrerClient", "fetched user referrers, count: " + userReferrers.size());
        return userReferrers;
    }

    public final List<UserReferrer> getUserReferrersModifiedAfter(final Date date) {
        List<UserReferrer> userReferrers;
        Log.i("UserReferrerClient", "getting user referrers modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The date becomes epoch milliseconds as text, e.g. a date 2.5 seconds after the epoch
            // sends "2500". A null date fails inside the try and gives an empty list.
            params.put("date", Long.toString(date.getTime()));

            // Same element type as the full fetch, but from the "/modified" variant of the path.
            UserReferrer[] userReferrerArr = executeGet("userreferrer/modified", params, UserReferrer[].class);
            if (userReferrerArr != null) {
                userReferrers = Arrays.asList(userReferrerArr);
            } else {
                userReferrers = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserReferrerClient", "error getting user referrers modified after: " + date, e);
            userReferrers = Collections.emptyList();
        }
        Log.i("UserReferrerClient", "fetched user referrers, count: " + userReferrers.size());
        return userReferrers;
    }

}
