package com.jalvovik.services;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.cordova.LOG;

/**
 * Utility class to generate next notification id from Shared preferences
 */
public class NotificationIdGenerator {

	public static int nextNotificationId(Context context) {
		int nId = 1;
		try {
			if (context != null) {
				SharedPreferences mGCMSharePrfs = context
						.getSharedPreferences("ANID", Context.MODE_PRIVATE);
				if (mGCMSharePrfs != null) {
					if (mGCMSharePrfs.contains("NID")) {
						nId = mGCMSharePrfs.getInt("NID", 1) + 1;
						SharedPreferences.Editor e = mGCMSharePrfs.edit();
						e.putInt("NID", nId).commit();
					} else {
						nId = mGCMSharePrfs.getInt("NID", 1);
						SharedPreferences.Editor e = mGCMSharePrfs.edit();
						e.putInt("NID", nId).commit();
					}
				}
			}
		} catch (Exception e) {
			LOG.e("Error Occurd in NotificationID::getID", e.toString());
		}
		return nId;
	}
}
