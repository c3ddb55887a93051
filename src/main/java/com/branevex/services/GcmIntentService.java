package com.branevex.services;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends BaseIntentService {

	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		// This name only labels the IntentService worker thread.
		super("YOUR_GCM_SENDER_ID");
	}

	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/**
				 * Filter messages based on message type. Just ignore any
				 * message types you're not interested in, or that you don't
				 * recognize.
				 * */
				if ("send_error".equals(messageType)) {
				} else if ("deleted_messages"
						.equals(messageType)) {
				} else if ("gcm"
						.equals(messageType)) {
					// Only "gcm" messages do any work; send_error and deleted_messages pass with
					// no action. A missing or empty collapse_key triggers nothing.
					String collapseKey = null;
					if(intent.hasExtra("collapse_key"))
						collapseKey = intent.getStringExtra("collapse_key");
					if(StringUtils.isNotEmpty(collapseKey))
						sync(collapseKey);
					 Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				}
			}
		} finally {
			// The wake lock is released whichever branch ran.
			onHandledIntent(intent);
		}
	}

	/**
	 * Perform the sync based on the collapse_key which indicates the type
     * of sync to be performed.
	 * 
	 * @param collapseKey type of sync requested by the message
	 */
	void sync(String collapseKey) {
		// Merchant and template updates only set flags for a later refresh. "split" is skipped
		// when caching is enabled, and unknown keys do nothing.
		if ("new-merchants".equalsIgnoreCase(collapseKey))
			Utils.putBoolean(this, "refresh_merchants", true);
		else if("new-templates".equalsIgnoreCase(collapseKey)) {
		    Utils.putBoolean(this,"refresh_templates",true);
        } else if (!AppConfig.cacheEnabled && "split".equalsIgnoreCase(collapseKey))
			SyncUtils.TriggerSyncSplitDataOnly(this);
		else if ("referral".equalsIgnoreCase(collapseKey)) {
			SyncUtils.triggerSyncReferralDataOnly(this);
		} else if("miss-call".equalsIgnoreCase(collapseKey)) {
            // A missed-call message starts phone verification with auto-verify on.
            Intent intent = new Intent(this, PhoneVerificationService.class);
            intent.putExtra("ACTION_KEY", "ACTION_VERIFY_USER");
            intent.putExtra("AUTO_VERIFY_KEY", true);
            startService(intent);
        }
	}

}
