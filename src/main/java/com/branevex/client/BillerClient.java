package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.Biller;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for fetching billers. These are GET calls, so they run even in read-only mode.
 */
public final class BillerClient extends BaseClient {

    public BillerClient(Context context, User user) {
        super(context, user);
    }

    public final List<Biller> fetchAll() {
        // user must be non-null here, even though BaseClient tolerates a null user.
        Log.i("BillerClient", "getting all billers for user (userKey = " + user.getId() + ")");

        List<Biller> result;

        try {
        	Biller[] resultArr = executeGet("billers", null, Biller[].class);
            if (resultArr != null) {
                result = Arrays.asList(resultArr);
            }
            else {
                // An empty list means either no billers or a failed request; callers cannot tell
                // which.
                result = Collections.emptyList();
            }
        } catch (Exception ex) {
            Log.e("BillerClient", "error getting all billers", ex);
            result = Collections.emptyList();
        }

        Log.i("BillerClient", "fetched billers, count: " + result.size());
        return result;
    }
    
    public final List<Biller> getBillersModifiedAfter(Date lastModified) {
        Log.i("BillerClient", "getting billers modified after: " + lastModified);
        List<Biller> result;
        try {
            Map<String, Object> queryParams = new HashMap<String, Object>();
            // The date is sent as epoch millis in text, e.g. 1000 ms gives date=1000. A null
            // lastModified throws inside the try and yields an empty list.
            queryParams.put("date", Long.toString(lastModified.getTime()));

            Biller[] resultArray = executeGet("billers/modified", queryParams, Biller[].class);
            if (resultArray != null)
                result = Arrays.asList(resultArray);
            else
                result = Collections.emptyList();
        } catch (Exception ex) {
            Log.e("BillerClient", "error getting billers modified after: " + lastModified, ex);
            result = Collections.emptyList();
        }
        Log.i("BillerClient", "fetched billers, count: " + result.size());
        return result;
    }
}
