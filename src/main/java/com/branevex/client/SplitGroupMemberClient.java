/*
 * Uploads split group members and reads back those modified after a timestamp. The upload returns
 * the server's integer, or -1 when the reply is null or the call throws. The read returns an empty
 * list for a null reply but null when an exception occurs, so callers must check for null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Split group member client to the server side APIs
 */
public final class SplitGroupMemberClient extends BaseClient{

	private static final String TAG = "SplitGroupClient";

	public SplitGroupMemberClient(Context context, User user) {
		super(context, user);
	}

	public final int addSplitGroupMembers(List<SplitGroupMember> user2umList) {
		Log.i(TAG, "adding user splitGroupMembers for user (userKey = " + user.getId() + ")");
		int list;
		try {	

			Integer rowcount = executePost("splitgroupmember", user2umList.toArray(), Integer.class);
			// A null reply and a thrown exception both map to -1.
			list = rowcount != null ? rowcount.intValue() : -1;			
		} catch (Exception e) {
			Log.e(TAG, "error posting", e);
			list = -1;
		}
		return list;
		
	}
	
	public final  List<SplitGroupMember> getSplitGroupMembersModifiedAfter(long ts) {
		Log.i(TAG, "adding user splitGroupMembers for user (userKey = " + user.getId() + ")"
				+ " after:" + ts);
		List<SplitGroupMember> list;
		try {	


			Map<String,Object> params = new HashMap<String, Object>();
			// The timestamp is stored as a boxed Long, not as text.
			params.put("date", ts);

			SplitGroupMember[] array = executeGet("splitgroupmember/modified", params , SplitGroupMember[].class);
			if(array != null){
				list = Arrays.asList(array);
			}
			else{
				list = Collections.<SplitGroupMember> emptyList();
			}
		} catch (Exception e) {
			Log.e(TAG, "error posting", e);
			// Returning null here, rather than an empty list, lets callers tell a failed request
			// from a reply with no members.
			list =  null;
		}
		return list;
		
	}
	
	

}
