/*
 * Loads bank records for the current user, either the full set or only those changed after a date.
 * Both methods follow the same steps: call the inherited executeGet with a path and the Bank[]
 * type, wrap the array as a list, and fall back to an empty list when the answer is null or the
 * call throws. Neither method changes any state. The returned list is never null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.Bank;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BankClient extends BaseClient {

    public BankClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<Bank> fetchAll() {
        Log.i("BankClient", "getting all banks for user (userKey = " + this.user.getId() + ")");
        List<Bank> banks;
        try {
            // No query parameters are sent; the "banks/all/modified" call further down is the one
            // that narrows by date.
            Bank[] bankArr = executeGet("banks/all", null, Bank[].class);
            if (bankArr != null) {
                banks = Arrays.asList(bankArr);
            } else {
                banks = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("BankClient", "error getting all banks", e);
            // Failures are logged and hidden behind an empty list, the same result as a server
            // with no banks.
            banks = Collections.emptyList();
        }
        Log.i("BankClient", "fetched banks, count: " + banks.size());
        return banks;
    }

    public final List<Bank> getBanksModifiedAfter(final Date date) {
        List<Bank> banks;
        Log.i("BankClient", "getting banks modified after: " + date);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The cut-off goes out as milliseconds since the epoch in text form. A null date fails
            // at getTime() inside the try and yields an empty list.
            params.put("date", Long.toString(date.getTime()));

            Bank[] bankArr = executeGet("banks/all/modified", params, Bank[].class);
            if (bankArr != null) {
                banks = Arrays.asList(bankArr);
            } else {
                banks = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("BankClient", "error getting banks modified after: " + date, e);
            banks = Collections.emptyList();
        }
        Log.i("BankClient", "fetched banks, count: " + banks.size());
        return banks;
    }

}
