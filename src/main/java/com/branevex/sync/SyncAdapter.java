/*
 * Runs the app's background data sync. onPerformSync first checks that server communication is on,
 * that a user can be loaded and that the ready_for_sync preference is set. It then picks one sync
 * kind (new data, split data, referral data or full) from preference flags, hands it to SyncUtils
 * and follows it with an automatic backup. A database helper is taken lazily by getConnection for
 * each run and released in the finally block, which also clears the request flags and broadcasts
 * sync_complete on every path. canSync rate-limits non-forced new-data and full syncs through
 * counters kept in preferences, and generateSyncEvent reports each run's stats to an optional
 * listener.
 */
package com.branevex.sync;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;
import com.branevex.receivers.SyncAlarmBroadcastReceiver;
import com.branevex.utils.BackupUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.util.Date;

class SyncAdapter extends AbstractThreadedSyncAdapter  {
    
    public static final String TAG = "SyncAdapter"; 

    private static final int HOURLY_SYNC_THRESHOLD = 1;
    private static final int DAILY_SYNC_THRESHOLD = 5;
    /**
     * 86,400,000 ms; the product stays within int range before it is widened to long.
     */
    private static final long FORCE_SYNC_FREQUENCY = 24*60*60*1000; // one forced sync a day

    /**
     * Network timeouts.
     */
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds    
    
    private final ContentResolver mContentResolver;
    
    /**
     * Holds a helper only for one onPerformSync. releaseHelper in the finally sets it back to
     * null, so each sync gets its own helper from BraneVexHelperManager.
     */
    volatile DataHelper helper;
    volatile boolean created = false;
    volatile boolean destroyed = false;

    /**
     * Recomputed at the start of each run from the force_sync flag and the time elapsed since
     * lfs_time.
     */
    private boolean forceSync = false;
    
    private OnSyncFinishedEventListener syncFinishedEventListener = null;
 
    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }	
        
    /**
     * Set up the sync adapter, allowing parallel syncs to be configured.
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        syncFinishedEventListener = null;
    }
    
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Beginning network synchronization");
        
		// Obtained before the try; once a helper is held, every exit from the try, including the
		// early returns, passes through the finally block that releases it.
		ConnectionSource connection = getConnection();
		
		// The label lets break sync leave the try early and still run the finally block and then
		// the completion log, whereas the return statements run the finally block but skip that
		// log.
		sync:
		try {

			if (!Utils.SERVER_COMMUNICATION_ENABLED) {
				return;
			}

			// getUser yields null both when no user_id is stored and when loading fails, so either
			// case ends the run here.
			User user = getUser();
			if (user == null) {
				Log.e(TAG, "haven't registered with the server yet, cannot do sync - WAITING...");
				return;
			}

			boolean readyForSync = Utils.getBoolean(getContext(),
					"ready_for_sync", false);

			if (!readyForSync) {
				// skip the sync, but still clean up and report completion
				break sync;
			}

			// Cleared again in the finally block, so it is true only while this run is in
			// progress.
			Utils.putBoolean(getContext(), "sync_in_progress", true);

			long now = System.currentTimeMillis();
			forceSync = Utils.getBoolean(getContext(),
					"force_sync", false);
			if (!forceSync) {
				// lfs_time defaults to 0, so on the first run now minus 0 exceeds a day and the
				// sync is forced; after that, e.g. with lfs_time 1,000,000, the next forced run
				// comes once now reaches 87,400,000.
				long lfsTime = Utils.getLong(getContext(),
						"lfs_time", 0L);
				if (now - lfsTime >= FORCE_SYNC_FREQUENCY) {
					forceSync = true;
				}
			}

			boolean newDataSync = Utils.getBoolean(getContext(),
					"sync_new_data", false);

			// A force request or an elapsed day overrides new-data, split and referral requests
			// and falls through to the full sync.
			if (!forceSync && newDataSync) {

				if (canSync()) {
					SyncUtils.SyncStats syncStats = SyncUtils.syncNewDataOnly(
							getContext(), connection, user);
					generateSyncEvent(syncStats, "New Data");
				}
			} else {

				boolean splitDataSync = Utils.getBoolean(getContext(),
						"sync_split_data", false);
				boolean referralDataSync = Utils.getBoolean(getContext(),
						"sync_referral_data", false);

				// Split and referral syncs bypass canSync, so they are not counted against the
				// hourly and daily limits.
				if (!forceSync && (splitDataSync || referralDataSync)) {

					// With cacheEnabled set, a split request does nothing here, and the else
					// branch runs only if a referral sync was also requested.
					if (splitDataSync && !AppConfig.cacheEnabled) {
						boolean uploadBillAttachmentSync = Utils
								.getBoolean(
										getContext(),
										"PROPERTY_UPLOAD_BILL_ATTACHMENTS",
										false);
						boolean uploadGroupPicAttachmentSync = Utils
								.getBoolean(
										getContext(),
										"PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS",
										false);
						// Pending uploads are pushed before the split sync and pending downloads
						// fetched after it; each pair of flags is reset only after syncCloudFiles
						// returns, so an exception leaves them set.
						if (uploadBillAttachmentSync
								|| uploadGroupPicAttachmentSync) {
							SyncUtils.syncCloudFiles(getContext(),
									connection, user);
							Utils.putBoolean(getContext(),
									"PROPERTY_UPLOAD_BILL_ATTACHMENTS",
									false);
							Utils.putBoolean(
									getContext(),
									"PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS",
									false);
						}

						SyncUtils.SyncStats syncStats = SyncUtils.syncSplitDataOnly(
								getContext(), connection, user);
						generateSyncEvent(syncStats, "Split Data");

						boolean downloadBillAttachmentSync = Utils
								.getBoolean(
										getContext(),
										"PROPERTY_DOWNLOAD_BILL_ATTACHMENTS",
										false);
						boolean downloadGroupPicAttachmentSync = Utils
								.getBoolean(
										getContext(),
										"PROPERTY_DOWNLOAD_GROUP_PIC_ATTACHMENTS",
										false);
						if (downloadBillAttachmentSync
								|| downloadGroupPicAttachmentSync) {
							SyncUtils.syncCloudFiles(getContext(),
									connection, user);
							Utils.putBoolean(
									getContext(),
									"PROPERTY_DOWNLOAD_BILL_ATTACHMENTS",
									false);
							Utils.putBoolean(
									getContext(),
									"PROPERTY_DOWNLOAD_GROUP_PIC_ATTACHMENTS",
									false);
						}

					} else if (referralDataSync) {
						SyncUtils.SyncStats syncStats = SyncUtils
								.syncReferralDataOnly(getContext(),
										connection, user);
						generateSyncEvent(syncStats, "Referral Data");
					}
				} else {
					// Forced full syncs skip canSync, so they neither need nor consume its quota.
					if (forceSync || canSync()) {
						SyncUtils.SyncStats syncStats = SyncUtils.sync(getContext(),
								connection, user);
						generateSyncEvent(syncStats, "Full");
					}

					// lfs_time moves only after a forced full sync returns without throwing, which
					// restarts the 24-hour window.
					if (forceSync) {
						Utils.putLong(getContext(),
								"lfs_time", now);
					}
				}
			}

			// Reached after whichever branch ran, including when canSync refused and no sync took
			// place.
			try {
				BackupUtils.autoBackup(getContext(), connection, user);
			} catch (Exception e) {
				// a failed backup does not fail the sync
			}
		} catch (Exception se) {
			Log.e(TAG, "Error in sync: " + se.toString());
			// Reports the failure to the sync framework through syncResult; the request flags are
			// still cleared by the finally block.
			syncResult.stats.numIoExceptions++;
			return;
		} finally {
			// Runs on every exit, so a requested sync kind is consumed even if its run failed or
			// was skipped.
			Utils.putBoolean(getContext(), "force_sync", false);
			Utils.putBoolean(getContext(), "sync_new_data", false);

			Utils.putBoolean(getContext(), "sync_in_progress", false);
			Utils.putBoolean(getContext(), "sync_split_data", false);
			Utils.putBoolean(getContext(), "sync_referral_data", false);

			releaseHelper();

			// Sent on every path, including the early returns for disabled communication or a
			// missing user.
			Intent syncCompleteIntent = new Intent("sync_complete");
			getContext().sendBroadcast(syncCompleteIntent);
		}

		Log.i(TAG, "Network synchronization complete");

    }

	/**
	 * Limits non-forced syncs per hour and per day.
	 */
	private boolean canSync() {
		boolean val = true;
		
		Date now = new Date();
		int hour_of_day = DateUtils.getHourOfDay(now);
		// The stored hour and day default to the current ones, so the very first call treats the
		// counters as current and reads them as 0.
		long hour = Utils.getLong(getContext(), "sync_hour", hour_of_day);
		long today = DateUtils.startOfDay(now).getTime();
		
		int hour_count = 0;
		// The hour counter applies only when both stored hour and stored day match; counts 0 and 1
		// pass the threshold of 1, so the third non-forced sync in the same hour is refused.
		if (hour == hour_of_day && Utils.getLong(getContext(), "sync_day", today) == today) {
			hour_count = Utils.getInt(getContext(), "sync_hour_count", 0);
			if (hour_count > HOURLY_SYNC_THRESHOLD) {
				return false;
			}
		}
		
		long dd = DateUtils.startOfDay(now).getTime();
		long day = Utils.getLong(getContext(), "sync_day", dd);
		
		int day_count = 0;
		// Counts 0 through 5 pass, so up to six non-forced syncs are allowed per day; a refusal
		// returns before any counter changes.
		if (day == dd) {
			day_count = Utils.getInt(getContext(), "sync_day_count", 0);
			if (day_count > DAILY_SYNC_THRESHOLD) {
				return false;
			}
		}
		
		// Records this sync: a new day or hour starts its counter at 1 because day_count or
		// hour_count stayed 0.
		Utils.putLong(getContext(), "sync_day", dd);
		Utils.putInt(getContext(), "sync_day_count", day_count + 1);
		Utils.putLong(getContext(), "sync_hour", hour_of_day);
		Utils.putInt(getContext(), "sync_hour_count", hour_count + 1);
		
		return val;
	}
	
	private void generateSyncEvent(SyncUtils.SyncStats syncStats, String type) {
		Bundle bundle = new Bundle();
		bundle.putString("Type", type);
		// The transactions key is left out when the count is zero.
		if (syncStats.getTxnCount() > 0) {
			bundle.putLong("transactions", syncStats.getTxnCount());
		}
		if (syncFinishedEventListener != null) {
			syncFinishedEventListener.logSyncEvent("Sync", bundle);
		}
	}

    /**
     * Get the helper, possibly constructing it if necessary.
     */
    public DataHelper getHelper() {
        // created becomes true on the first lazy creation and is not reset by releaseHelper.
        if (helper == null) {
            helper = getHelperInternal(getContext());
            created = true;
        }
        return helper;
    }    
    
    public ConnectionSource getConnection() {
    	// Returns null when no helper could be obtained, and getUser passes that straight to the
    	// DAO lookup.
    	DataHelper helper = getHelper();
    	ConnectionSource connection = null;
    	
    	if (helper != null) {
    		connection = helper.getConnectionSource();
    	}
    	
    	return connection;
    }

    /**
     * Get a helper for this action.
     */
    protected DataHelper getHelperInternal(Context context) {
        @SuppressWarnings("unchecked")
        DataHelper newHelper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
        Log.i(TAG, this + ": got new helper " + newHelper + " from BraneVexHelperManager");
        return newHelper;
    }

    /**
     * Release the helper that was previously returned by a call to {@link #getHelper()}.
     */
    protected void releaseHelper() {
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            Log.i(TAG, this + ": helper " + helper + " was released, set to null");
            helper = null;
        }
    }    
    
    User getUser() {
    	User user = null;
    	try {
    		// An empty or missing user_id means no registration yet and yields null without a
    		// query.
    		String user_id = Utils.getString(getContext(), "user_id", "");
			if (StringUtils.isNotEmpty(user_id)) {
				user = DaoFactory.getUserDao(getConnection()).queryForId(user_id);
				
				if (user != null) {
					String password = user.getPassword();
					// The stored password is decrypted and written back into the returned User
					// object before the sync code receives it.
					password = Utils.decryptPassword(password);
					user.setPassword(password);
				}
			}
		} catch (Exception e) {
			// Any failure, including in decryption, is logged and turned into a null user.
			Log.e(TAG, "Error initializing user", e);
			user = null;
		}
    	
    	return user;
    }
    
    public void setSyncAlarm(Context context) {
    	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	Intent alarmIntent = new Intent(context, SyncAlarmBroadcastReceiver.class);

    	// FLAG_NO_CREATE returns null unless a matching broadcast PendingIntent with request code
    	// 1 already exists, so this tests for a scheduled alarm without creating one.
    	boolean alarmUp = (PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null);

    	if (alarmUp)
    	{
    	    Log.i(TAG, "Sync Alarm is already active");
    	}
    	else {
    		PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		// A one-shot wakeup alarm one hour ahead on the elapsed-realtime clock; it does not
    		// repeat by itself.
    		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, pIntent);
    	}
    }
    
    public void setOnSyncFinishedEventListener(
        OnSyncFinishedEventListener syncFinishedEventListener)
    {
      this.syncFinishedEventListener = syncFinishedEventListener;
    }    

    public abstract interface OnSyncFinishedEventListener
    {
      /**
       * Receives the event name Sync and a bundle carrying Type and, when nonzero, transactions.
       */
      public abstract void logSyncEvent(String name, Bundle params);
    }
}
