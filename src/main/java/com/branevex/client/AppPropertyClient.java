/*
 * Fetches the current user's app property records from the server, either the full set or only
 * those modified after a given time. Each method calls executeGet from BaseClient with a relative
 * path, an optional query map and the array type it wants back, then wraps the array in a list. A
 * null array or any exception becomes an empty list, so no method here returns null. this.user, a
 * BaseClient field, is only read here, for the log line.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.AppProperty;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppPropertyClient extends BaseClient {

    public AppPropertyClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<AppProperty> fetchAll() {
        Log.i("AppPropertyClient", "getting all app property for user (userKey = " + this.user.getId() + ")");
        List<AppProperty> appProperties;
        try {
            // Passing null for the query map sends no extra parameters, and the whole set is
            // requested.
            AppProperty[] appPropertyArr = executeGet("appproperty", null, AppProperty[].class);
            if (appPropertyArr != null) {
                // Arrays.asList gives a fixed-size view of the array, so callers cannot add to or
                // remove from the returned list.
                appProperties = Arrays.asList(appPropertyArr);
            } else {
                appProperties = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("AppPropertyClient", "error getting all app property", e);
            // The error is only logged, so callers cannot tell a failed call from a server that
            // has no properties.
            appProperties = Collections.emptyList();
        }
        Log.i("AppPropertyClient", "fetched app property, count: " + appProperties.size());
        return appProperties;
    }

    /**
     * Same as fetchAll; the referral refresh in Utils calls it by this name.
     */
    public final List<AppProperty> fetch() {
        return fetchAll();
    }

    public final List<AppProperty> getAppPropertiesModifiedAfter(final Date date) {
        List<AppProperty> appProperties;
        Log.i("AppPropertyClient", "getting app property modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The date is sent as epoch milliseconds in decimal text, e.g. one second after the
            // epoch sends "1000". A null date throws here inside the try, so the method logs and
            // returns an empty list.
            params.put("date", Long.toString(date.getTime()));

            AppProperty[] appPropertyArr = executeGet("appproperty/modified", params, AppProperty[].class);
            if (appPropertyArr != null) {
                appProperties = Arrays.asList(appPropertyArr);
            } else {
                appProperties = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("AppPropertyClient", "error getting app property modified after: " + date, e);
            appProperties = Collections.emptyList();
        }
        Log.i("AppPropertyClient", "fetched app property, count: " + appProperties.size());
        return appProperties;
    }

}
