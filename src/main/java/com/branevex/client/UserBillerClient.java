/*
 * Posts the user's billers to the server and returns the billers the server sends back as a
 * fixed-size list. When the reply is null or the call throws, an empty list comes back instead.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserBiller;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link UserBiller} client component
 */
public final class UserBillerClient extends BaseClient {

	private static final String TAG = "UserBillerClient";

	public UserBillerClient(Context context, User user) {
		super(context, user);
	}

	/**
	 * Adds the list of user billers to the server
	 * 
	 * @param user2umList
	 *            the list of user billers
	 */
	public final List<UserBiller> addUserBillers(List<UserBiller> user2umList) {
		Log.i(TAG, "adding user billers for user (userKey = " + user.getId()
				+ ") - " + user2umList);
		List<UserBiller> list;
		try {
			// The list is sent as an Object array. A null list throws at toArray and is caught,
			// giving an empty list.
			UserBiller[] rowcount = executePost("userbiller",
					user2umList.toArray(), UserBiller[].class);
			// The result comes from the server's reply, not the input, so its size can differ from
			// what was posted.
			list = rowcount != null ? Arrays.asList(rowcount) : Collections
					.<UserBiller> emptyList();
		} catch (Exception e) {
			Log.e(TAG, "error adding user billers", e);
			list = Collections.emptyList();
		}

		Log.i(TAG, "added user billers, count: " + list.size());
		return list;
	}

}
