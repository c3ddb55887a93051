/*
 * Loads wallet type records for the current user, either the full set or only those changed after
 * a date. Each method calls executeGet from BaseClient with a path and the WalletType[] type and
 * returns the array wrapped as a fixed-size list. A null answer or any exception turns into an
 * empty list, so callers get a list on every path. this.user is read only for logging.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.WalletType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WalletTypeClient extends BaseClient {

    public WalletTypeClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<WalletType> fetchAll() {
        Log.i("WalletTypeClient", "getting all wallet types for user (userKey = " + this.user.getId() + ")");
        List<WalletType> walletTypes;
        try {
            // No parameters are passed, so the server is asked for every wallet type.
            WalletType[] walletTypeArr = executeGet("wallettypes", null, WalletType[].class);
            if (walletTypeArr != null) {
                walletTypes = Arrays.asList(walletTypeArr);
            } else {
                walletTypes = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("WalletTypeClient", "error getting all wallet types", e);
            // Failures are logged and replaced by an empty list, which looks the same as a server
            // with no wallet types.
            walletTypes = Collections.emptyList();
        }
        Log.i("WalletTypeClient", "fetched wallet types, count: " + walletTypes.size());
        return walletTypes;
    }

    public final List<WalletType> getWalletTypesModifiedAfter(final Date date) {
        List<WalletType> walletTypes;
        Log.i("WalletTypeClient", "getting wallet types modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The cut-off is sent as epoch milliseconds in decimal text. For example, a Date built
            // from 1500 sends "1500".
            params.put("date", Long.toString(date.getTime()));

            // Uses the "/modified" path; a null date would already have thrown above, inside the
            // try, and given an empty list.
            WalletType[] walletTypeArr = executeGet("wallettypes/modified", params, WalletType[].class);
            if (walletTypeArr != null) {
                walletTypes = Arrays.asList(walletTypeArr);
            } else {
                walletTypes = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("WalletTypeClient", "error getting wallet types modified after: " + date, e);
            walletTypes = Collections.emptyList();
        }
        Log.i("WalletTypeClient", "fetched wallet types, count: " + walletTypes.size());
        return walletTypes;
    }
}
