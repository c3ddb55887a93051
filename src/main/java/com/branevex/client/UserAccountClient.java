/*
 * Posts the user's accounts to the server and returns the accounts the server sends back as a
 * fixed-size list. When the reply is null or the call throws, it returns an empty list instead.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link UserAccount} client component
 */
public final class UserAccountClient extends BaseClient {

	private static final String TAG = "UserAccountClient";

	public UserAccountClient(Context context, User user) {
		super(context, user);
	}

	/**
	 * Adds the list of user accounts to the server
	 * 
	 * @param user2umList
	 *            the list of user accounts
	 */
	public final List<UserAccount> addUserAccounts(List<UserAccount> user2umList) {
		Log.i(TAG, "adding user accounts for user (userKey = " + user.getId()
				+ ") - " + user2umList);
		List<UserAccount> list;
		try {
			// The list is sent as an Object array. A null list throws at toArray and is caught,
			// giving an empty list.
			UserAccount[] rowcount = executePost("useraccounts",
					user2umList.toArray(), UserAccount[].class);
			// The server's returned array, not the input list, becomes the result, so its size can
			// differ from what was sent.
			list = rowcount != null ? Arrays.asList(rowcount) : Collections
					.<UserAccount> emptyList();
		} catch (Exception e) {
			Log.e(TAG, "error adding user accounts", e);
			list = Collections.emptyList();
		}

		Log.i(TAG, "added user accounts, count: " + list.size());
		return list;
	}

}
