/*
 * Only on devices where Utils.isXiaomi() is true, starts RefreshSmsService with the
 * notification_received extra set to true each time the default SMS app posts a notification.
 * Removed notifications are ignored.
 */
package com.branevex.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.branevex.Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SmsNotificationMonitor extends NotificationListenerService {

	private static final String TAG = SmsNotificationMonitor.class
			.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (Utils.isXiaomi()) {
			// Telephony.Sms.getDefaultSmsPackage needs KitKat, hence the method-level TargetApi.
			// The comparison ignores case.
			if (sbn.getPackageName().equalsIgnoreCase(
					Telephony.Sms.getDefaultSmsPackage(this))) {
				Intent intent = new Intent(this, RefreshSmsService.class);
				intent.putExtra("notification_received", true);
				startService(intent);
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}
}
