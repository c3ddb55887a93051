/*
 * Exchanges split groups with the server: a GET for groups modified after a timestamp, and a POST
 * that uploads a list and returns the server's integer count. A failed read yields an empty list
 * and a failed write yields -1.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Split group client to the server side APIs
 */
public final class SplitGroupClient extends BaseClient{

	

	private static final String TAG = "SplitGroupClient";

	public SplitGroupClient(Context context, User user) {
		super(context, user);
	};

	/**
	 * Fetch all of Split Groups for user modified after last modified date
	 *         
	 * @return list of SplitGoups
	 */
	public final List<SplitGroup> getSplitGroupsModifiedAfter(long ts) {
		 Log.i(TAG, "getting SplitGroups for user (userKey = " + user.getId() + ")");
		 List<SplitGroup> list;

		 
	        try {	
	        	Map<String,Object> params = new HashMap<String, Object>();
	        	// The timestamp goes in as a boxed Long, unlike the clients that format the date
	        	// as text themselves.
	        	params.put("date", ts);
	        	
				SplitGroup[] array = executeGet("splitgroup/modified", params , SplitGroup[].class);
				list = array != null ? Arrays.asList(array) : Collections.<SplitGroup> emptyList();
			} catch (Exception e) {
				Log.e(TAG, "error getting all user transactions", e);
				list = Collections.emptyList();
			}

			Log.i(TAG, "fetched user transactions, count: " + list.size());
			return list;
	}

	public final int addSplitGroups(List<SplitGroup> user2umList) {
		Log.i(TAG, "adding user splitGroups for user (userKey = " + user.getId() + ")");
		int list;
		try {	

			// The groups are sent as an Object array, and the reply is read as a single Integer.
			Integer rowcount = executePost("splitgroup", user2umList.toArray(), Integer.class);
			// -1 marks failure, both for a null reply and for any exception. A null input list,
			// for example, fails at toArray.
			list = rowcount != null ? rowcount.intValue() : -1;			
		} catch (Exception e) {
			Log.e(TAG, "error posting", e);
			list = -1;
		}
		return list;
		
	}
	

}
