package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for coupons. Both calls send the installed app version, so results can differ between
 * builds of the app.
 */
public final class CouponsClient extends BaseClient {

	public CouponsClient(Context context, User user) {
        super(context, user);
    }
	
	public final List<Coupons> getAllCoupons() {
        // user must be non-null; its id is read before the try.
        Log.i("CouponsClient", "getting all coupons for user (userKey = " + user.getId() + ", appVersion <= " + Utils.getAppVersion(context) + ")");

        List<Coupons> result;

        try {
        	Map<String, Object> queryParams = new HashMap<String, Object>();
            // The Integer is turned into text by executeGet, e.g. version 42 gives
            // maxAppVersion=42.
            queryParams.put("maxAppVersion", Utils.getAppVersion(context));
            
            Coupons[] resultArray = executeGet("coupons", queryParams, Coupons[].class);
            if (resultArray != null)
                result = Arrays.asList(resultArray);
            else
                result = Collections.emptyList();
        } catch (Exception ex) {
            Log.e("CouponsClient", "error getting all coupons", ex);
            result = Collections.emptyList();
        }
        Log.i("CouponsClient", "fetched coupons, count: " + result.size());
        return result;
    }
	
	public final List<Coupons> getCouponsModifiedAfter(Date lastModified) {
        Log.i("CouponsClient", "getting coupons modified after: " + lastModified + " and appVersion <= " + Utils.getAppVersion(context));
        List<Coupons> result;
        try {
            Map<String, Object> queryParams = new HashMap<String, Object>();
            // This is epoch millis as a string, e.g. 1000 ms gives date=1000. A null lastModified
            // is caught and yields an empty list.
            queryParams.put("date", Long.toString(lastModified.getTime()));
            queryParams.put("maxAppVersion", Utils.getAppVersion(context));

            Coupons[] resultArray = executeGet("coupons/modified", queryParams, Coupons[].class);
            if (resultArray != null)
                result = Arrays.asList(resultArray);
            else
                result = Collections.emptyList();
        } catch (Exception ex) {
            Log.e("CouponsClient", "error getting coupons modified after: " + lastModified, ex);
            result = Collections.emptyList();
        }
        Log.i("CouponsClient", "fetched coupons, count: " + result.size());
        return result;
	}
}
