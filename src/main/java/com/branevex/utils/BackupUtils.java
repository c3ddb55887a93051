/*
 * Builds an encrypted, compressed backup file in app storage and uploads it to the backup server,
 * either automatically when the device conditions allow or on user request with progress
 * reporting. In both paths AppDataV2.doBackup writes into a gzip stream that sits on a cipher
 * stream, which in turn sits on the file stream for backup.gz; that same file is then posted. The
 * preference long last.full.backup.date, in epoch milliseconds, is written only when the server
 * answers "0". autoBackup reads it to decide when to run, and getLastBackupDate reads it for
 * display.
 */
package com.branevex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.db.model.AppDataV2;
import com.branevex.db.model.AppDataV2.OnProgressUpdateListener;
import com.branevex.db.model.User;
import com.branevex.listener.ProgressListener;

import java.io.FileOutputStream;
import java.security.Key;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public final class BackupUtils {

	public static boolean autoBackup(Context context, ConnectionSource connectionSource, User user) {
		// Automatic backup is opt-in, so with the preference off this returns false without
		// checking anything else.
		boolean autoBackup = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("pref_key_auto_daily_backup_enabled", false);
		if (!autoBackup) {
			return autoBackup;
		}
		boolean backupSuccess = false;
		boolean doBackup = false;

		// With no stored value the default 0 gives the epoch, so daysDiff becomes very large and
		// the day checks below pass.
		long lastBackupDateMs = Utils.getLong(context, "last.full.backup.date", 0L);
		Date lastBackupDate = new Date(lastBackupDateMs);
		int daysDiff = DateUtils.daysDiffSigned(DateUtils.startOfDay(null), lastBackupDate);

		// check conditions before doing back up
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only a connected Wi-Fi network allows a backup; on any other network doBackup stays
		// false.
		if (network.isConnected()) {
			// Registering a null receiver for the sticky battery intent only returns the last
			// battery broadcast; no receiver is kept registered.
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			if (batteryIntent != null) {
				int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				//if at least 7 days passed, check for 50% battery
				if (!isCharging && daysDiff >= 7) {
					int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// Dividing by a float avoids integer division. For example, level 120 and
					// scale 200 give 12000 / 200.0 = 60.0, which is above 50, so the backup goes
					// ahead.
					double batteryPercent = level * 100 / (float)scale;
					if (batteryPercent > 50) {
						//will backup as battery is above 50%
						doBackup = true;
					}
				} else if (isCharging) {
					//will backup as device is charging
					doBackup = true;
				}
			}
		}

		// Even while charging, daysDiff must be positive, so a backup already made on the current
		// day (daysDiff 0) blocks another automatic one.
		if (doBackup && daysDiff > 0) {
			backupSuccess = performAutoBackup(context, connectionSource, user, null);
		}
		return backupSuccess;
	}

	public static boolean performAutoBackup(Context context, ConnectionSource connectionSource, 
			User user, OnProgressUpdateListener progressUpdateListener) {
		boolean backupSuccess = false;
		try {
			AppStorage storage = new AppStorage(context);
			// The backup file name must match the storage.getFile call used for the upload below,
			// and both resolve with forceInternal false.
			FileOutputStream fos = storage.openOutput("backup.gz", false);
			try {
				Key key = CryptoUtil.getInstance().key;
				Cipher encryptCipher  = CryptoUtil.getInstance().cipher;
				// The cipher object comes from CryptoUtil and is initialised for encryption again
				// before each backup, so it starts from a fresh state.
				encryptCipher.init(Cipher.ENCRYPT_MODE, key);
				CipherOutputStream cos = new CipherOutputStream(fos, encryptCipher);
				// Data is compressed first and then encrypted, so a restore has to decrypt first
				// and then gunzip.
				GZIPOutputStream out = new GZIPOutputStream(cos);
				AppDataV2.doBackup(context, connectionSource, user, out, null);
				out.flush();
				// Closing the gzip stream writes its trailer and lets the cipher stream finish its
				// final block; the file is only complete after this, before the upload starts.
				out.close();
			} finally {
				// Closing the underlying file in finally releases it even when doBackup throws.
				fos.close();
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", "mv.config.gz");
			params.put("userId", user.getId());
			params.put("deviceId", user.getDeviceId());
			params.put("appName", Utils.getAppName(context));
			params.put("version", "1");
			// The server URL comes from a system property, with a built-in default when it is
			// unset.
			String respMsg = ServerUtilities.postWithFile(System.getProperty("branevex.server.url", "https://api.example") + "/uploadBackup",
					params, storage.getFile("backup.gz"));
			// Only "0" counts as success and updates the stored backup date; "-2" and "-3" log
			// their own events, and any other reply is logged as an upload failure.
			if (respMsg.equalsIgnoreCase("0")) {
				backupSuccess = true;
				Utils.putLong(context, "last.full.backup.date", System.currentTimeMillis());
				Bundle param = new Bundle();
				param.putString("source", "Auto Backup");
				Utils.logEvent(context, "Backup Success", param);
			} else if (respMsg.equalsIgnoreCase("-2")) {
				Bundle param = new Bundle();
				param.putString("source", "Auto Backup");
				Utils.logEvent(context, "Backup Filed - Invalid File", param);				
			} else if (respMsg.equalsIgnoreCase("-3")) {
				Bundle param = new Bundle();
				param.putString("source", "Auto Backup");
				Utils.logEvent(context, "Backup Failed - No Transactions", param);				
			} else {
				Bundle param = new Bundle();
				param.putString("source", "Auto Backup");
				Utils.logEvent(context, "Backup Failed - Upload Issue", param);				
			}
		} catch (Exception e) {
			Log.e("BackupUtils", "error in backing up", e);
			Bundle param = new Bundle();
			param.putString("source", "Auto Backup");
			Utils.logEvent(context, "Backup Failed - Client Side Exception", param);
		}
		return backupSuccess;
	}

	/**
	 * Unlike autoBackup, this runs with no preference, network, battery or day checks. It returns
	 * the raw server reply, or an empty string if an exception occurs before a reply arrives.
	 */
	public static String performManualBackup(Context context, ConnectionSource connectionSource, 
			User user, OnProgressUpdateListener progressUpdateListener, ProgressListener progress) {
		String respMsg = "";
		try {
			AppStorage storage = new AppStorage(context);
			FileOutputStream fos = storage.openOutput("backup.gz", false);
			try {
				Key key = CryptoUtil.getInstance().key;
				Cipher encryptCipher  = CryptoUtil.getInstance().cipher;
				encryptCipher.init(Cipher.ENCRYPT_MODE, key);
				CipherOutputStream cos = new CipherOutputStream(fos, encryptCipher);
				GZIPOutputStream out = new GZIPOutputStream(cos);
				AppDataV2.doBackup(context, connectionSource, user, out, progressUpdateListener);
				out.flush();
				out.close();
			} finally {
				fos.close();
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", "mv.config.gz");
			params.put("userId", user.getId());
			params.put("deviceId", user.getDeviceId());
			params.put("appName", Utils.getAppName(context));
			params.put("version", "1");
			
			// The ProgressListener is passed to the upload, while the OnProgressUpdateListener
			// reports progress while doBackup writes the file.
			respMsg = ServerUtilities.postWithFileProgress(System.getProperty("branevex.server.url", "https://api.example") + "/uploadBackup",
					params, storage.getFile("backup.gz"), progress);
			if (respMsg.equalsIgnoreCase("0")) {
				Utils.putLong(context, "last.full.backup.date", System.currentTimeMillis());
				Bundle param = new Bundle();
				param.putString("source", "Manual");
				Utils.logEvent(context, "Backup Success", param);
			} else if (respMsg.equalsIgnoreCase("-2")) {
				Bundle param = new Bundle();
				param.putString("source", "Manual");
				Utils.logEvent(context, "Backup Filed - Invalid File", param);				
			} else if (respMsg.equalsIgnoreCase("-3")) {
				Bundle param = new Bundle();
				param.putString("source", "Manual");
				Utils.logEvent(context, "Backup Failed - No Transactions", param);				
			} else {
				Bundle param = new Bundle();
				param.putString("source", "Manual");
				Utils.logEvent(context, "Backup Failed - Upload Issue", param);				
			}
		} catch (Exception e) {
			Log.e("BackupUtils", "error in backing up", e);
			Bundle param = new Bundle();
			param.putString("source", "Manual");
			Utils.logEvent(context, "Backup Failed - Client Side Exception", param);
		}
		return respMsg;
	}

	/**
	 *  Get the date of the last successful full backup
	 * 
	 * @return last backup date, or null if there was none
	 */
	public static Date getLastBackupDate(Context context) {
		Date lastBackupDate = null;
		long lastBackupDateMs = Utils.getLong(context, "last.full.backup.date", 0L);
		// The 0 default stands for no recorded backup, so it gives null rather than the epoch
		// date.
		if (lastBackupDateMs > 0) {
			lastBackupDate = new Date(lastBackupDateMs);
		}
		return lastBackupDate;
	}
}
