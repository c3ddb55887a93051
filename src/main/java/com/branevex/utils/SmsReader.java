package com.branevex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.Log;

import com.branevex.SmsUris;
import com.branevex.Utils;
import com.branevex.db.model.AppInstall;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Reads received messages from the SMS inbox (content://sms, type 1, newest first) as unsaved
 * transactions carrying sender, message, date and user. Addresses of ten or more characters are
 * phone numbers and are read only when they pass Utils.isValidSenderAddress, except the test relay
 * numbers ending in 9000000001/2 of a debuggable build, whose messages read "s:SENDER:body".
 */
public final class SmsReader {

	private static final String TAG = "SmsReader";

	private SmsReader() {
	}

	/**
	 * Messages not processed yet: reading stops at the first one older than the last processed
	 * time ("lpst"), and the newest message's id and time are then stored as the last processed
	 * ones. With readAll the whole inbox is read and the stored marks are left as they are.
	 */
	public static ArrayList<UserTransaction> readNewSmsTransactions(Context context, User user, boolean readAll) {
		long since = readAll ? 0 : Utils.getLong(context, Utils.PROPERTY_LAST_PROCESSED_SMS_TIME, 0);
		return readInbox(context, user, since, !readAll);
	}

	/**
	 * Messages received at or after start; a null start reads the whole inbox.
	 */
	public static ArrayList<UserTransaction> readSmsTransactionsSince(Context context, User user, Date start) {
		return readInbox(context, user, start != null ? start.getTime() : 0, false);
	}

	/**
	 * Stores the distinct senders of the inbox, normalized and comma-separated, as the address list
	 * for which message templates are wanted ("templates.addressList").
	 */
	public static void collectSmsSenders(Context context, AppInstall appInstall) {
		TreeSet<String> senders = new TreeSet<String>();
		for (UserTransaction txn : readInbox(context, null, 0, false)) {
			senders.add(txn.getAddress());
		}
		StringBuilder list = new StringBuilder();
		for (String sender : senders) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(sender);
		}
		Utils.putString(context, "templates.addressList", list.toString());
	}

	private static ArrayList<UserTransaction> readInbox(Context context, User user, long since, boolean markProcessed) {
		ArrayList<UserTransaction> txns = new ArrayList<UserTransaction>();
		final boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(SmsUris.SMS_URI, null, null, null, "date DESC");
			if (cursor == null) {
				Log.e(TAG, "could not get cursor");
				return txns;
			}
			boolean marked = false;
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) != 1) {
					continue;
				}
				String msg = cursor.getString(cursor.getColumnIndexOrThrow("body"));
				String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
				if (msg == null || address == null) {
					continue;
				}
				long smsTime = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
				if (smsTime < since) {
					break;
				}
				String realAddress = address;
				if (realAddress.length() >= 10) {
					if (debuggable && (realAddress.endsWith("9000000001") || realAddress.endsWith("9000000002"))) {
						msg = msg.trim();
						int idx = msg.indexOf(":", 2);
						if (!msg.regionMatches(true, 0, "s:", 0, 2) || idx < 0) {
							continue;
						}
						realAddress = msg.substring(2, idx).trim();
						msg = msg.substring(idx + 1).trim();
					} else if (!Utils.isValidSenderAddress(realAddress)) {
						continue;
					}
				}
				String normalizedAddress = Utils.getNormalizedAddress(realAddress);
				if (markProcessed && !marked) {
					Utils.putString(context, Utils.PROPERTY_LAST_PROCESSED_SMS_ID, normalizedAddress + "-" + msg.hashCode() + "-" + smsTime);
					Utils.putLong(context, Utils.PROPERTY_LAST_PROCESSED_SMS_TIME, smsTime);
					marked = true;
				}
				UserTransaction txn = new UserTransaction();
				txn.setOriginalAddress(realAddress);
				txn.setAddress(normalizedAddress);
				txn.setMsg(msg);
				txn.setDate(new Date(smsTime));
				if (user != null) {
					txn.setUserId(user.getId());
				}
				txns.add(txn);
			}
		} catch (Exception e) {
			Log.e(TAG, "error reading the SMS inbox", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return txns;
	}
}
