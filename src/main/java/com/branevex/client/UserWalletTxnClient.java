/*
 * Retrieves the current user's wallet transaction records from the server, either all of them
 * through isReadOnlyMode or only those modified after a date. Both methods call the inherited
 * executeGet with a path and the UserWalletTxn[] type and wrap the returned array with
 * Arrays.asList. When the server answers null or the call throws, the method logs and returns an
 * empty list. Neither method changes any state.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserWalletTxn;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserWalletTxnClient extends BaseClient {

    public UserWalletTxnClient(final Context context, final User user) {
        super(context, user);
    }

    /**
     * Despite its name, this method returns every user wallet transaction from the
     * "userwallettxns" endpoint.
     */
    public final List<UserWalletTxn> isReadOnlyMode() {
        Log.i("UserWalletTxnClient", "getting all user wallet txns for user (userKey = " + this.user.getId() + ")");
        List<UserWalletTxn> userWalletTxns;
        try {
            // A null query map means the request carries no filter.
            UserWalletTxn[] userWalletTxnArr = executeGet("userwallettxns", null, UserWalletTxn[].class);
            if (userWalletTxnArr != null) {
                // Wrapping keeps the server's order and size; the list cannot grow or shrink.
                userWalletTxns = Arrays.asList(userWalletTxnArr);
            } else {
                userWalletTxns = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserWalletTxnClient", "error getting all user wallet txns", e);
            // Errors become an empty list after logging, so callers see the same result as when
            // there are no transactions.
            userWalletTxns = Collections.emptyList();
        }
        Log.i("UserWalletTxnClient", "fetched user wallet txns, count: " + userWalletTxns.size());
        return userWalletTxns;
    }

    public final List<UserWalletTxn> getUserWalletTxnsModifiedAfter(final Date date) {
        List<UserWalletTxn> userWalletTxns;
        Log.i("UserWalletTxnClient", "getting user wallet txns modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The date goes out as epoch milliseconds in text, e.g. a Date of 60000 ms sends
            // "60000". A null date throws inside the try and ends as an empty list.
            params.put("date", Long.toString(date.getTime()));

            // Same result type as the full fetch, but from the "/modified" path with the date
            // filter.
            UserWalletTxn[] userWalletTxnArr = executeGet("userwallettxns/modified", params, UserWalletTxn[].class);
            if (userWalletTxnArr != null) {
                userWalletTxns = Arrays.asList(userWalletTxnArr);
            } else {
                userWalletTxns = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserWalletTxnClient", "error getting user wallet txns modified after: " + date, e);
            userWalletTxns = Collections.emptyList();
        }
        Log.i("UserWalletTxnClient", "fetched user wallet txns, count: " + userWalletTxns.size());
        return userWalletTxns;
    }

}
