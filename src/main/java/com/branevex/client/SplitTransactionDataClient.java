/*
 * Uploads split transaction data records and reads back those modified after a timestamp. The
 * upload returns the server's integer reply, or -1 when that reply is null or the call throws. The
 * read returns an empty list for a null reply and null after any exception, so callers must handle
 * both.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get the Transaction data modified after ts from server.
 */
public final class SplitTransactionDataClient extends BaseClient{

	

	private static final String TAG = "SplitGroupClient";

	public SplitTransactionDataClient(Context context, User user) {
		super(context, user);
	}

	
	public final int addSplitTransactionData(List<SplitTransactionData> user2umList) {
			Log.i(TAG, "adding user splitTransactions for user (userKey = " + user.getId() + ")");
		       
		int list;
		try {	

			// The records are sent as an Object array. A null list throws at toArray and ends as
			// -1.
			Integer rowcount = executePost("splittransactiondata", user2umList.toArray(), Integer.class);
			list = rowcount != null ? rowcount.intValue() : -1;			
		} catch (Exception e) {
			Log.e(TAG, "error posting", e);
			list = -1;
		}
		return list;
		
	}
	
	
	public final  List<SplitTransactionData> getSplitTransactionDataModifiedAfter(long ts) {
		Log.i(TAG, "getting user splittransactionsdata for user (userKey = " + user.getId() + ")"
				+ ", date:" + ts);
		List<SplitTransactionData> list;
		try {	

			Map<String,Object> params = new HashMap<String, Object>();
			// The timestamp is stored as a boxed Long, not as text.
			params.put("date", ts);
			

			SplitTransactionData[] array = executeGet("splittransactiondata/modified", params,
			        				SplitTransactionData[].class);
			if(array != null){
				list = Arrays.asList(array);
			}
			else{
				list = Collections.<SplitTransactionData> emptyList();
			}
		} catch (Exception e) {
			Log.e(TAG, "error posting", e);
			// Null, not an empty list, is what callers see when the request fails.
			list =  null;
		}
		return list;
		
	}


}
