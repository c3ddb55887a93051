/*
 * Posts the user's bills to the server and returns the bills the server sends back as a fixed-size
 * list. A null reply or any exception gives an empty list instead.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link UserBill} client component
 */
public final class UserBillClient extends BaseClient {

	private static final String TAG = "UserBillClient";

	public UserBillClient(Context context, User user) {
		super(context, user);
	}

	/**
	 * Adds the list of user bills to the server
	 * 
	 * @param user2umList
	 *            the list of user bills
	 */
	public final List<UserBill> addUserBills(List<UserBill> user2umList) {
		Log.i(TAG, "adding user bills for user (userKey = " + user.getId()
				+ ") - " + user2umList);
		List<UserBill> list;
		try {
			// The list is sent as an Object array. A null list throws at toArray and is caught,
			// giving an empty list.
			UserBill[] rowcount = executePost("userbill",
					user2umList.toArray(), UserBill[].class);
			// The result is built from the server's returned array, so its size can differ from
			// the input's.
			list = rowcount != null ? Arrays.asList(rowcount) : Collections
					.<UserBill> emptyList();
		} catch (Exception e) {
			Log.e(TAG, "error adding user bills", e);
			list = Collections.emptyList();
		}

		Log.i(TAG, "added user bills, count: " + list.size());
		return list;
	}

}
