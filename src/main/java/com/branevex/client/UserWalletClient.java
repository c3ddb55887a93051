/*
 * Fetches the current user's wallet records from the server, either the full set through
 * isReadOnlyMode or only those modified after a date. Each method calls executeGet inherited from
 * BaseClient with a path and the UserWallet[] type and wraps the array in a list. Both fall back
 * to an empty list on a null answer or any exception, so they never return null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserWallet;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserWalletClient extends BaseClient {

    public UserWalletClient(final Context context, final User user) {
        super(context, user);
    }

    /**
     * Despite its name, this method returns the full list of user wallets from the "userwallets"
     * endpoint.
     */
    public final List<UserWallet> isReadOnlyMode() {
        Log.i("UserWalletClient", "getting all user wallets for user (userKey = " + this.user.getId() + ")");
        List<UserWallet> userWallets;
        try {
            // No query parameters are sent; the dated variant below sends its cut-off instead.
            UserWallet[] userWalletArr = executeGet("userwallets", null, UserWallet[].class);
            if (userWalletArr != null) {
                // The list is a fixed-size view of the array, so add or remove calls on it throw.
                userWallets = Arrays.asList(userWalletArr);
            } else {
                userWallets = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserWalletClient", "error getting all user wallets", e);
            // The exception is logged and dropped; the caller only sees an empty list.
            userWallets = Collections.emptyList();
        }
        Log.i("UserWalletClient", "fetched user wallets, count: " + userWallets.size());
        return userWallets;
    }

    public final List<UserWallet> getUserWalletsModifiedAfter(final Date date) {
        List<UserWallet> userWallets;
        Log.i("UserWalletClient", "getting user wallets modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The cut-off is sent as milliseconds since the epoch in decimal text. A null date
            // throws at getTime() inside the try, so the result is an empty list.
            params.put("date", Long.toString(date.getTime()));

            UserWallet[] userWalletArr = executeGet("userwallets/modified", params, UserWallet[].class);
            if (userWalletArr != null) {
                userWallets = Arrays.asList(userWalletArr);
            } else {
                userWallets = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserWalletClient", "error getting user wallets modified after: " + date, e);
            userWallets = Collections.emptyList();
        }
        Log.i("UserWalletClient", "fetched user wallets, count: " + userWallets.size());
        return userWallets;
    }

}
