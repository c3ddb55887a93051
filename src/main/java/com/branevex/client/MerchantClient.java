package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.Merchant;
import com.branevex.db.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for merchant updates. It uses a form POST, so unlike the GET-based clients it returns an
 * empty list in read-only mode or when server communication is off.
 */
public final class MerchantClient extends BaseClient {

	public MerchantClient(Context context, User user) {
        super(context, user);
    }

    public final List<Merchant> getMerchantsModifiedAfter(Date lastModified, List<String> idList) {
        Log.i("MerchantClient", "getting merchants modified after: " + lastModified);

        List<Merchant> result;

        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // This is epoch millis as text, e.g. 1000 ms gives date=1000.
            postParams.add(new BasicNameValuePair("date", Long.toString(lastModified.getTime())));

            // The ids are joined with commas, e.g. ["a","b","c"] gives "a,b,c", and an empty list
            // gives "". An id that contains a comma cannot be told apart. A null idList is caught
            // below and yields an empty list.
            StringBuilder ids = new StringBuilder();
            for (String id : idList) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
            postParams.add(new BasicNameValuePair("idList", ids.toString()));
            
            Merchant[] resultArr = executePostForm("merchants/modified", postParams, Merchant[].class);
            if (resultArr != null) {
                result = Arrays.asList(resultArr);
            }
            else {
                result = Collections.emptyList();
            }
        } catch (Exception ex) {
            Log.e("MerchantClient", "error getting merchants modified after: " + lastModified, ex);
            result = Collections.emptyList();
        }

        Log.i("MerchantClient", "fetched merchants, count: " + result.size());
        return result;
    }

}
