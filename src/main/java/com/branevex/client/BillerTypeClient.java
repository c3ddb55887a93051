package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BillerType;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for fetching biller types. These are GET calls, so they are not blocked by read-only
 * mode.
 */
public final class BillerTypeClient extends BaseClient {

    public BillerTypeClient(Context context, User user) {
        super(context, user);
    }

    public final List<BillerType> fetchAll() {
        // user must be non-null, because its id is read before the try block.
        Log.i("BillerTypeClient", "getting all biller types for user (userKey = " + user.getId() + ")");

        List<BillerType> result;

        try 
        {
        	BillerType[] resultArr = executeGet("billertypes/all", null, BillerType[].class);
            if (resultArr != null) {
                result = Arrays.asList(resultArr);
            }
            else {
                // An empty list stands for both "none" and "request failed".
                result = Collections.emptyList();
            }
        } catch (Exception ex) 
        {
            Log.e("BillerTypeClient", "error getting all biller types", ex);
            result = Collections.emptyList();
        }

        Log.i("BillerTypeClient", "fetched biller types, count: " + result.size());
        return result;
    }
    
    public final List<BillerType> getBillerTypesModifiedAfter(Date lastModified) {
        Log.i("BillerTypeClient", "getting biller types modified after: " + lastModified);
        List<BillerType> result;
        try {
            Map<String, Object> queryParams = new HashMap<String, Object>();
            // This is epoch millis as a string, e.g. 1000 ms gives date=1000. A null lastModified
            // is caught below and yields an empty list rather than an exception.
            queryParams.put("date", Long.toString(lastModified.getTime()));

            BillerType[] resultArray = executeGet("billertypes/modified", queryParams, BillerType[].class);
            if (resultArray != null)
                result = Arrays.asList(resultArray);
            else
                result = Collections.emptyList();
        } catch (Exception ex) {
            Log.e("BillerTypeClient", "error getting biller types modified after: " + lastModified, ex);
            result = Collections.emptyList();
        }
        Log.i("BillerTypeClient", "fetched biller types, count: " + result.size());
        return result;
    }
}
