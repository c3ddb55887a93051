/*
 * Runs the app's setup work in a background Android service: the start intent picks between
 * registering the user and building the local database from SMS transactions, or downloading,
 * decrypting and restoring a server backup. onStartCommand posts the chosen work as one runnable
 * to a private handler thread, guarded by isRunning, and calls stopSelf when it ends. Account
 * setup goes doInBackground → registerUser → optional patches → SMS read → process, which seeds
 * reference tables, matches templates, saves through saveUserData and uploads recent transactions
 * in syncWithServer. Progress, prompts and results reach listeners as local broadcasts on ACTION,
 * with percentages from pctCompleteMap. Fields such as firstRun, validCreditDebitTxnCount and
 * sendReadyNotification carry state between these steps.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ServerUtilities;
import com.branevex.SmsTransactionProcessor;
import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.client.AppPropertyClient;
import com.branevex.client.BankClient;
import com.branevex.client.BankSmsTemplateClient;
import com.branevex.client.BaseClient;
import com.branevex.client.BillerClient;
import com.branevex.client.BillerTypeClient;
import com.branevex.client.CategoryClient;
import com.branevex.client.MsgTemplateClient;
import com.branevex.client.PaymentTemplateClient;
import com.branevex.client.ReferralCampaignClient;
import com.branevex.client.UserClient;
import com.branevex.client.UserTransactionClient;
import com.branevex.client.WalletTypeClient;
import com.branevex.config.AppConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.model.AppData;
import com.branevex.db.model.AppDataV2;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBackup;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.WalletType;
import com.branevex.exceptions.CodedException;
import com.branevex.exceptions.DataException;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.patch.BasePatcher;
import com.branevex.patch.PatchManager;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.AssetDataImporter;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.DateUtils;
import com.branevex.utils.SmsReader;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * getConnection and getUser come from BaseService; the stages below use them to reach the database
 * and the stored user.
 */
public class StartupService extends BaseService {

	/**
	 * Action string of every local broadcast this service sends: progress, the password prompt,
	 * and backup check or download results.
	 */
	public static final String ACTION = "com.branevex.services.StartupService";

	/**
	 * Stage keys for initProgress; each one has an entry in pctCompleteMap, and the broadcast "pc"
	 * value comes from that entry.
	 */
	public static final String PSIT_GCM_REGISTRATION = "gcm-registration";
	public static final String PSIT_GCM_STORE = "gcm-store";
	public static final String PSIT_REGISTER_USER = "register-user";
	public static final String PSIT_APPLY_PATCHES_START = "apply-patches-start";
	public static final String PSIT_APPLY_PATCHES = "apply-patches";
	public static final String PSIT_DB_INIT = "db-init";
	public static final String PSIT_CATEGORIES_FETCH = "categories-fetch";
	public static final String PSIT_BILLERS_FETCH = "billers-fetch";
	public static final String PSIT_BANKS_FETCH = "banks-fetch";
	public static final String PSIT_TEMPLATES_FETCH = "templates-fetch";
	public static final String PSIT_DB_STORE = "db-store";
	public static final String PSIT_READ_SMS_START = "read-sms-start";
	public static final String PSIT_READ_SMS = "read-sms";
	public static final String PSIT_TXN_PROCESSING_START = "txn-processing-start";
	public static final String PSIT_TXN_PROCESSING = "txn-processing";
	public static final String PSIT_TXN_SAVE = "txn-save";
	public static final String PSIT_TXN_SYNC = "txn-sync";
	public static final String PSIT_MERCHANT_SAVE = "merchant-save";
	public static final String PSIT_TXN_SAVE_AGAIN = "txn-save-again";
	public static final String PSIT_SYNC_DATA = "sync-data";
	public static final String PSIT_INIT_CACHE = "init-cache";
	public static final String PSIT_BACKGROUND_DONE = "background-done";
	public static final String PSIT_ALL_DONE = "all-done";

	/**
	 * Cumulative percent shown when a stage finishes; the values rise in the order the stages run
	 * in doInBackground and process. Each _START key repeats the value of the stage before it, so
	 * a ranged update begins where the last step ended: APPLY_PATCHES_START is 13.9, the same as
	 * REGISTER_USER.
	 */
	static HashMap<String, Double> pctCompleteMap = new HashMap<String, Double>();
	
	static {
		
		pctCompleteMap.put(PSIT_GCM_REGISTRATION, 2.7);
		pctCompleteMap.put(PSIT_GCM_STORE, 3.5);
		pctCompleteMap.put(PSIT_REGISTER_USER, 13.9);
		pctCompleteMap.put(PSIT_APPLY_PATCHES_START, 13.9);
		pctCompleteMap.put(PSIT_APPLY_PATCHES, 23.9);
		pctCompleteMap.put(PSIT_READ_SMS_START, 23.9);
		pctCompleteMap.put(PSIT_READ_SMS, 27.4);
		pctCompleteMap.put(PSIT_DB_INIT, 28.5);
		pctCompleteMap.put(PSIT_CATEGORIES_FETCH, 30d);
		pctCompleteMap.put(PSIT_BILLERS_FETCH, 32d);
		pctCompleteMap.put(PSIT_BANKS_FETCH, 32d);
		pctCompleteMap.put(PSIT_TEMPLATES_FETCH, 35d);
		pctCompleteMap.put(PSIT_DB_STORE, 39d);
		pctCompleteMap.put(PSIT_TXN_PROCESSING_START, 39d);
		pctCompleteMap.put(PSIT_TXN_PROCESSING, 72d);
		pctCompleteMap.put(PSIT_TXN_SAVE, 90d);
		pctCompleteMap.put(PSIT_TXN_SYNC, 96d);
		pctCompleteMap.put(PSIT_MERCHANT_SAVE, 96.6);
		pctCompleteMap.put(PSIT_TXN_SAVE_AGAIN, 98.1);
		pctCompleteMap.put(PSIT_SYNC_DATA, 98.6);
		// The last three stay below 100 because initProgress truncates with intValue, so 99.39…
		// and 99.99… both broadcast as 99.
		pctCompleteMap.put(PSIT_INIT_CACHE, 99.39999999999999);
		pctCompleteMap.put(PSIT_BACKGROUND_DONE, 99.69999999999999);
		pctCompleteMap.put(PSIT_ALL_DONE, 99.99999999999999);
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String TAG = "StartupService";
	/**
	 * Read from the "first_run" preference on each start, default true; process clears the
	 * preference after seeding and downloadBackupBackground sets it either way.
	 */
	boolean firstRun = false;
	/**
	 * True while a posted runnable is working; onStartCommand posts only when it is false, and
	 * onDestroy clears it.
	 */
	boolean isRunning = false;
	/**
	 * Set in doInBackground when legacy migration is on, no current registration ID is stored and
	 * Play Services is available; cleared only after the ID is stored.
	 */
	private boolean doGcmRegistration = false;
	/**
	 * Baselines for delta(): startTime stays fixed, lastCheck moves forward on each call.
	 */
	private long startTime = System.currentTimeMillis(), lastCheck = startTime;
	/**
	 * Created anew in process whenever there are messages to handle; its accounts and used
	 * templates are read after the batch.
	 */
	SmsTransactionProcessor transactionProcessor;
	/**
	 * Counts debit or credit transactions seen in process; persisted on the first run and reloaded
	 * or recounted on later runs.
	 */
	int validCreditDebitTxnCount;
	private HandlerThread mHandlerThread;
    private StartupServiceHandler mServiceHandler;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Set per backup-restore intent; when true, downloadBackupBackground stores the user name as
	 * the password and clears the passcode.
	 */
	private boolean restoreInForgotMode = false;
	/**
	 * Raised by doInBackground on a successful first run; notifyReadyToUse clears it once the
	 * notification is posted.
	 */
	boolean sendReadyNotification = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not offered.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // All setup work runs on this one looper, off the main thread, in the order it was posted.
        mHandlerThread = new HandlerThread("StartupService.HandlerThread");
        mHandlerThread.start();
        mServiceHandler = new StartupServiceHandler(mHandlerThread.getLooper());
        // Progress broadcasts stay inside the app process through this manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no user name or mode, so nothing is started;
		// START_REDELIVER_INTENT asks the system to redeliver the last intent if the process dies.
		if (intent == null)
			return Service.START_REDELIVER_INTENT;

		// Alarms and the sync account are set up on every start that has an intent, before either
		// path is chosen.
		DailyAlarmBroadcastReceiver.setAlarms(this);
		SyncUtils.CreateSyncAccount(this);

		// Defaults to true, so a fresh install takes the first-run branches.
		firstRun = Utils.getBoolean(StartupService.this, "first_run", true);
		
		if (firstRun) {
			Utils.putBoolean(StartupService.this,"mat_attribution", true);
		}

		// In both paths these are the account credentials; the backup path sends them to the
		// server, the setup path to registerUser.
		final String userName = intent.getStringExtra("user_name");
		final String passcode = intent.getStringExtra("passcode");
		
		boolean isBackupRestore= intent.getBooleanExtra("backup_restore", false);
		
		String content = getString(R.string.account_setting_up);
		if (isBackupRestore) {
			content = getString(R.string.account_restore_backup);
		}
		// The foreground notification is skipped only when bank prefixes are enabled and this is
		// not the first run.
		if (!AppConfig.bankPrefixEnabled || firstRun) {
			notifyBackgroundProcessing(content);
		}

        sendReadyNotification = false;
		if (isBackupRestore) {
			restoreInForgotMode = intent.getBooleanExtra("forgot_mode", false);
			// Forgot mode stores the user name as the password, so a passcode equal to the user
			// name is handled as forgot mode too.
			if(userName.equals(passcode)) {
				restoreInForgotMode = true;
			}

			if (!isRunning) {
				mServiceHandler.post(new Runnable() {
					public void run() {
						isRunning = true;
						User user = null;
						try {
							// Any exception leaves user null, which the checks below report as a
							// network error.
							user = ServerUtilities.registerUser(StartupService.this, userName, passcode);
						} catch (Exception e) {
							Log.e(TAG, "Startup check backup flow failed.", e);
						}
						
						boolean restoreFailed = false;
						String errorMessage = null;						
						if (null == user) {
							restoreFailed=true;
							errorMessage = getString(R.string.backup_find_network_error_msg);
						} else if (0 != user.getErrorCode()) {
							// Code 1001 means the email exists with another passcode. The message
							// depends on the stored "pin.try.count": with 3 the user sees 5 - 3 =
							// 2 attempts left, with 5 or more the account is shown as locked, and
							// 0 to 2 give the plain wrong-passcode text. A missing or unparsable
							// count is treated as 0.
							switch (user.getErrorCode()) {
							case 1001:
								// email exists with different passcode
								restoreFailed = true;
								int failedCount = 0;
								try {
									AppProperty appProperty = DaoFactory
											.getAppPropertyDao(getConnection())
											.queryForId("pin.try.count");
									if (null != appProperty) {
										failedCount = Integer.valueOf(appProperty.getValue());
									}
								} catch (Exception setFailedCountException) {
									// do nothing
								}

								if (failedCount >= 5) {
									errorMessage = getString(R.string.passcode_wrong_account_locked);
								} else if (failedCount >= 3) {
									errorMessage = getString(
											R.string.passcode_wrong_n_attempt_left, 5 - failedCount);
								} else {
									errorMessage = getString(R.string.passcode_wrong_passcode);
								}

								break;
							case 1002:
								// bad email and passcode combination
								errorMessage = getString(R.string.backup_find_bad_email_passcode_combination_error_msg);
								restoreFailed = true;
								break;
							// Other server codes fail with a null message; the broadcast below
							// still carries the server's error code.
							default:
								restoreFailed = true;
								break;
							}
						} else if (null == user.getLatestBackup()) {
							// no backup found
							restoreFailed = true;
							errorMessage = getString(R.string.backup_find_no_backup_error_msg);
						}
						
						// Outcome codes: 1 restored, -1 download or restore failed, -2 server
						// rejected the credentials or had no backup, -3 no answer from the server;
						// 0 stays only if the restore call throws.
						int success = 0;
						if (!restoreFailed) {
							try {
								// Tells listeners the account check passed before the download
								// starts.
								sendCheckBackupUpdate(false, null, 1);
								success = downloadBackupBackground(user, passcode);
							} catch (Exception e) {
								Log.e(TAG, "Startup restore backup flow failed.", e);
							}
						} else {
							// -3 falls to the 404 branch below, while -2 reports
							// user.getErrorCode(), which is 0 when only the backup was missing.
							if (null == user) {
								// connection problem with server
								success = -3;
							} else {
								success = -2;
							}
						}
												
						// Cleared before the result broadcasts so a listener reacting to them can
						// start the service again.
						isRunning = false;
						
						// Only a full restore sends the success update and the ready notification.
						if( 1 == success) {
							sendDownloadBackupUpdate(false, null, 1);
							notifyReadyToUse();
						} else if (-1 == success) {
							// download failed
							sendDownloadBackupUpdate(true, getString(R.string.backup_failed_try_later),1003);
						} else if (-2 == success) {
							// user data wrong
							sendCheckBackupUpdate(true, errorMessage, user.getErrorCode());
						} else {
							// network error or restore exception
							sendCheckBackupUpdate(true, errorMessage, 404);
						}

						// The service stops after every run; onDestroy then quits the handler
						// thread.
						stopSelf();
					}
				});
			}
		} else { 
			// not a backup restore
			Utils.putInt(this, "NEW_INSTALL_VERSION", Utils.getAppVersion(this));
			// The setup runnable is posted only when no other work is running.
			if (!isRunning) {
				mServiceHandler.post(new Runnable() {
					public void run() {
						isRunning = true;
						// Without a user name only checkInstall runs; the two checks are
						// exclusive, so no account setup follows.
						if (StringUtils.isEmpty(userName)) {
							Log.e(TAG, "Expense Tracker setup in background...");
							
							BaseClient baseClient = new BaseClient(StartupService.this, null);
							baseClient.checkInstall();
							
							Log.e(TAG, "Expense Tracker set up is not possible");
						}
						
						if (StringUtils.isNotEmpty(userName)) {
							try {
								// doInBackground returns -1 after a password prompt; only 0 sends
								// BACKGROUND_DONE, whose broadcast carries "done".
								int success = doInBackground(userName, passcode);
								if (0 == success) {
									isRunning = false;
									initProgress(PSIT_BACKGROUND_DONE);
								}
								
								// The flag is true only after a first run reached the end of the
								// data work.
								if (sendReadyNotification) {
									notifyReadyToUse();
								}
							} catch (Exception e) {
								Log.e(TAG, "Startup create account flow failed.", e);
							}
						}
						
						// Also reached after an exception, so a failed run does not block the next
						// start.
						isRunning = false;

						stopSelf();
					}
				});
			}
		}
		return Service.START_REDELIVER_INTENT;
	}

	protected ArrayList<UserTransaction> readAllTxns() {
		return readAllTxns(false);
	}

	/**
	 * readAllTxns() passes false; true also asks SmsReader for un-indexed messages of the current
	 * user.
	 */
	protected ArrayList<UserTransaction> readAllTxns(boolean readUnIndexedTxns) {
		return SmsReader.readNewSmsTransactions(this, getUser(), readUnIndexedTxns);

	}

	/**
	 * Returns milliseconds since the previous call and, in brackets, since the service instance
	 * was created. With startTime 1000, a call at 1500 gives "500 (500)" and a later one at 1800
	 * gives "300 (800)".
	 */
	String delta() {
		long now = System.currentTimeMillis();
		long delta = (now - lastCheck);
		long totalDelta = now - startTime;
		lastCheck = now;
		return delta + " (" + totalDelta + ")";
	}

	/**
	 * Returns 0 when setup ran through, even if data work failed or was skipped, and -1 after
	 * broadcasting a password prompt; registration must succeed or fail softly before patches, SMS
	 * reading and processing run.
	 */
	protected int doInBackground(String userName, String passcode) {
		int error = 0;
		String regid = null;
		
		// getRegistrationId returns "" when no ID is stored or the app version changed, which
		// triggers a new registration if Play Services is present.
		if (AppConfig.legacyMigrationEnabled) {
			regid = getRegistrationId(this);
			if (regid == null || regid.length() == 0) {
				if (checkPlayServices()) {
					doGcmRegistration = true;
				}
			}
		}

		// On IOException nothing is stored and doGcmRegistration stays true; the progress steps
		// are skipped as well.
		if (doGcmRegistration) {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				regid = gcm.register("YOUR_GCM_SENDER_ID");
				// Persist the regID - no need to register again.
				initProgress(PSIT_GCM_REGISTRATION);
				storeRegistrationId(this, regid);
				initProgress(PSIT_GCM_STORE);
				doGcmRegistration = false;

			} catch (IOException ex) {
				// registration failed; ignored
			}
		}

		// CodedException means the server knows this user with other credentials: listeners get pc
		// 0, done false and a password prompt, plus "passwordWrong" when a passcode was already
		// tried. DataException (offline or server error) is only logged and setup continues with
		// the unverified user registerUser saved.
		try {
			registerUser(userName, passcode);
			initProgress(PSIT_REGISTER_USER);
		} catch (CodedException e) {
			Log.e(TAG, "user already exists, asking for password");
			Intent intent = new Intent(ACTION);
			intent.putExtra("pc", 0);
			intent.putExtra("done", false);
			intent.putExtra("passwordPrompt", true);
			if (StringUtils.isNotEmpty(passcode)) {
				intent.putExtra("passwordWrong", true);
			}
			mLocalBroadcastManager.sendBroadcast(intent);
			return -1;
		} catch (DataException e) {
			Log.e(TAG, "not connected to internet");
		}

		// A passcode equal to the user name, ignoring case, is not stored as the lock passcode.
		if (StringUtils.isNotEmpty(passcode) && !passcode.equalsIgnoreCase(userName)) {
			PasscodeLockManager.getInstance().getPasscodeStore().setPasscode(passcode);
		}
		
		// Patches run only on later runs. Patch progress maps into 13.9–23.9: 3 of 4 done gives
		// 75, so 13.9 + 10 × 0.75 = 21.4, broadcast as 21. The first run instead records the app
		// version under "moneyview.version".
		if (!firstRun) {
			initProgress(PSIT_APPLY_PATCHES_START, PSIT_APPLY_PATCHES, 0, null);
			PatchManager.applyPatches(this, getConnection(), getUser(), new BasePatcher.OnProgressUpdateListener() {
				public void onProgressUpdate(int progress, int total) {
					initProgress(PSIT_APPLY_PATCHES_START, PSIT_APPLY_PATCHES, progress * 100 / (1.0 * total), null);
				}
			});
			initProgress(PSIT_APPLY_PATCHES);
		} else {
			Utils.putInt(this, "moneyview.version", Utils.getAppVersion(this));
		}

		// Without a database connection all data work is skipped and setup still reports success.
		ConnectionSource connectionSource = getConnection();
		if (null != connectionSource) {
			try {
				// Order matters: SMS are read, then processed and saved, and only then is
				// DataCache.getInstance called with true, after the data is stored.
				final ArrayList<UserTransaction> list = readAllTxns();
				initProgress(PSIT_READ_SMS);
				process(this, getUser(), connectionSource, list);
				DataCache.getInstance(this, true);
				initProgress(PSIT_INIT_CACHE);

				/* referral code redemption */
				if (firstRun) {
					// On the first run a user from a campaign named "referral" with non-empty
					// content starts ReferralRedemptionService with that content as RC_KEY; any
					// exception here is swallowed so it never blocks the ready flag below.
					try {
						User user = getUser();
						Log.e( TAG, "UTM Campaign: " + user.getCampaign()+" source: "+user.getSource()+" content: "+user.getContent()+" medium: "+user.getMedium()) ;
						if (StringUtils.isNotEmpty( user.getCampaign() ) && user.getCampaign().equalsIgnoreCase( "referral" )
								&& StringUtils.isNotEmpty( getUser().getContent() )) {
							startService( new Intent( this, ReferralRedemptionService.class )
									.putExtra( "Source", "Referral Link" )
									.putExtra( "RC_KEY", getUser().getContent() ) );
						} else {
							Log.e( TAG, "Ignoring the empty referral source value" );
						}

					} catch (Exception e) {
						// Nothing
					}
					sendReadyNotification = true;
				}
				
				// Unlike the progress updates, this goes out through Context.sendBroadcast rather
				// than the local manager; any exception in this block is swallowed.
				Intent intent = new Intent("com.branevex.NEW_MESSAGES");
				intent.putExtra("firstRun", firstRun);
				sendBroadcast(intent);
			} catch (Exception io) {
				// do nothing
			}
		}

		// error is only ever 0 here; the -1 return above is the only other result.
		return error;
	}

	/**
	 * Reports the backup check: code 1 with error false on success, the server code for rejected
	 * credentials, 404 for network or restore failure.
	 */
	final void sendCheckBackupUpdate(boolean error, String errorMessage, int errorCode) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("check_backup", true);
		intent.putExtra("error", error);
		intent.putExtra("code", errorCode);
		intent.putExtra("message", errorMessage);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
	
	/**
	 * Progress variant: carries the restore's progress and total, with no error extra.
	 */
	final void sendDownloadBackupUpdate(int progress, int total) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("download_backup", true);
		intent.putExtra("total", total);
		intent.putExtra("progress", progress);
		mLocalBroadcastManager.sendBroadcast(intent);

	}
	
	/**
	 * Result variant: code 1 for a finished restore, 1003 with error true for a failed download.
	 */
	final void sendDownloadBackupUpdate(boolean error, String errorMessage, int errorCode) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("download_backup", true);
		intent.putExtra("error", error);
		intent.putExtra("code", errorCode);
		intent.putExtra("message", errorMessage);
		mLocalBroadcastManager.sendBroadcast(intent);

	}

	/**
	 * Broadcasts the stage's percent truncated to int, e.g. TXN_SAVE 90.0 → 90. REGISTER_USER adds
	 * "registered" and BACKGROUND_DONE adds "done"; unknown keys send nothing.
	 */
	final void initProgress(String key) {
		Double pc = pctCompleteMap.get(key);
		if (pc != null) {
			Intent intent = new Intent(ACTION);
			intent.putExtra("pc", pc.intValue());
			if (PSIT_REGISTER_USER.equals(key)) {
				intent.putExtra("registered", true);
			}
			if (PSIT_BACKGROUND_DONE.equals(key)) {
				intent.putExtra("done", true);
			}

			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Interpolates between two stages: pc0 + (pc - pc0) × refPc / 100, truncated. For the
	 * transaction stage, 39 + (72 - 39) × 0.5 = 55.5 gives pc 55 at half way. desc is attached
	 * only when non-empty.
	 */
	final void initProgress(String baseKey, String key, double refPc, String desc) {
		Double pc0 = pctCompleteMap.get(baseKey);
		Double pc = pctCompleteMap.get(key);
		if (pc0 != null && pc != null) {
			double dpc = pc0 + ((pc - pc0) * refPc * 0.01);
			Intent intent = new Intent(ACTION);
			intent.putExtra("pc", (int) dpc);
			if (StringUtils.isNotEmpty(desc)) {
				intent.putExtra("desc", desc);
			}
			mLocalBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Seeds reference tables on the first run, then matches templates against the messages,
	 * removes ignored ones from list, saves the rest and, on the first run, uploads recent ones.
	 * list is changed in place. SQLException from the batch tasks reaches the caller.
	 */
	public void process(final Context context, final User user, final ConnectionSource source,
			final ArrayList<UserTransaction> list) throws SQLException {
		UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(source);
		UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(userTransactionDao.getConnectionSource());

		final List<MsgTemplate> templates;

		// Sender addresses are lowercased and deduplicated in a sorted set, then the
		// comma-separated codes from AppConfig.expenseTrackerCode are added as they are.
		if (firstRun) {
			final TreeSet<String> smsAddrs = new TreeSet<String>();
			for (UserTransaction t : list) {
				if (t.getAddress() != null) {
					smsAddrs.add(t.getAddress().toLowerCase());
				}
			}
			smsAddrs.addAll(Arrays.asList(AppConfig.expenseTrackerCode.split(",")));

			List<Category> categoryList = null;
			List<Biller> billerList = null;
			List<PaymentTemplate> paymentTemplateList = null;
			List<Bank> bankList = null;
			List<BankSmsTemplate> bankSmsTemplateList = null;
			List<BillerType> billerTypeList = null;
			List<AppProperty> appPropertyList = null;
			List<WalletType> walletTypeList = null;
			List<ReferralCampaign> referralCampaignList = null;

			final Category[] categories;
			final Biller[] billers;
			final PaymentTemplate[] paymentTemplates;
			final Bank[] banks;
			final BankSmsTemplate[] bankSmsTemplates;
			final BillerType[] billerTypes;
			final AppProperty[] appProperties;
			final WalletType[] walletTypes;
			final ReferralCampaign[] referralCampaigns;
			final MsgTemplate[] msgTemplates;
			// A true "persisted" flag means the asset importer already wrote that table, so the
			// batch below skips it; the empty arrays make the loops no-ops as well.
			final boolean msgTemplatesPersisted;
			final boolean categoriesPersisted, billersPersisted, paymentTemplatesPersisted;
			final boolean banksPersisted, bankSmsTemplatesPersisted, billerTypesPersisted;
			final boolean appPropertiesPersisted, walletTypesPersisted, referralCampaignsPersisted;

			final MsgTemplateDao msgTemplateDao = DaoFactory.getMsgTemplateDao(userTransactionDao.getConnectionSource());
			final CategoryDao categoryDao = DaoFactory.getCategoryDao(userTransactionDao.getConnectionSource());
			final BillerDao billerDao = DaoFactory.getBillerDao(userTransactionDao.getConnectionSource());
			final PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(userTransactionDao.getConnectionSource());
			final BankDao bankDao = DaoFactory.getBankDao(userTransactionDao.getConnectionSource());
			final BankSmsTemplateDao bankSmsTemplateDao = DaoFactory.getBankSmsTemplateDao(userTransactionDao.getConnectionSource());
			final BillerTypeDao billerTypeDao = DaoFactory.getBillerTypeDao(userTransactionDao.getConnectionSource());
			final AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(userTransactionDao.getConnectionSource());
			final WalletTypeDao walletTypeDao = DaoFactory.getWalletTypeDao(userTransactionDao.getConnectionSource());
			final ReferralCampaignDao referralCampaignDao = DaoFactory.getReferralCampaignDao( userTransactionDao.getConnectionSource() );
			initProgress(PSIT_DB_INIT);

			// Bundled assets are used when the "use_bundled_data" preference is true (its default)
			// or there is no network; the server fetch runs only when that preference is false and
			// the device is online.
			if (Utils.getBoolean(context, "use_bundled_data", true) || !isOnline()) {
				Log.w(TAG, "using bundled data");

				AssetDataImporter.importAsset(TAG, categoryDao, this, "category.json", Category.class);
				categoriesPersisted = true;
				categories = new Category[0];
				initProgress(PSIT_CATEGORIES_FETCH);

				AssetDataImporter.importAsset(TAG, billerDao, this, "billers.json", Biller.class);
				AssetDataImporter.importAsset(TAG, paymentTemplateDao, this, "payment_templates.json", PaymentTemplate.class);
				billersPersisted = true;
				paymentTemplatesPersisted = true;
				billers = new Biller[0];
				paymentTemplates = new PaymentTemplate[0];
				initProgress(PSIT_BILLERS_FETCH);

				AssetDataImporter.importAsset(TAG, bankDao, this, "banks.json", Bank.class);
				AssetDataImporter.importAsset(TAG, bankSmsTemplateDao, this, "bank_sms_template.json", BankSmsTemplate.class);
				banksPersisted = true;
				bankSmsTemplatesPersisted = true;
				banks = new Bank[0];
				bankSmsTemplates = new BankSmsTemplate[0];
				initProgress(PSIT_BANKS_FETCH);

				AssetDataImporter.importAsset(TAG, billerTypeDao, this, "biller_type.json", BillerType.class);
				AssetDataImporter.importAsset(TAG, appPropertyDao, this, "app_property.json", AppProperty.class);
				AssetDataImporter.importAsset(TAG, walletTypeDao, this, "wallet_type.json", WalletType.class);
				AssetDataImporter.importAsset(TAG, referralCampaignDao, this, "referral_campaign.json", ReferralCampaign.class);
				billerTypesPersisted = true;
				appPropertiesPersisted = true;
				walletTypesPersisted = true;
				referralCampaignsPersisted = true;
				billerTypes = new BillerType[0];
				appProperties = new AppProperty[0];
				walletTypes = new WalletType[0];
				referralCampaigns = new ReferralCampaign[0];

				// Message templates are imported per sender from asset files named "mt-" plus the
				// trimmed, lowercased address.
				for (String senderId : smsAddrs) {
					AssetDataImporter.importAsset(TAG, msgTemplateDao, this, "mt-" + senderId.trim().toLowerCase() + ".json", MsgTemplate.class);
				}
				initProgress(PSIT_TEMPLATES_FETCH);
				// templates stays null here and on later runs; only the server branch gives
				// initialize a fetched list.
				templates = null;
				msgTemplates = new MsgTemplate[0];
				msgTemplatesPersisted = true;
			} else {
				// Each fetch that returns null becomes an empty array, so nothing is inserted for
				// it.
				CategoryClient categoryClient = new CategoryClient(context, getUser());
				categoryList = categoryClient.fetchAll();
				categories = categoryList != null ? categoryList.toArray(new Category[categoryList.size()]) : new Category[0];
				initProgress(PSIT_CATEGORIES_FETCH);

				BillerClient billerClient = new BillerClient(context, getUser());
				billerList = billerClient.fetchAll();
				billers = billerList != null ? billerList.toArray(new Biller[billerList.size()]) : new Biller[0];
				initProgress(PSIT_BILLERS_FETCH);

				BankClient bankClient = new BankClient(context, getUser());
				bankList = bankClient.fetchAll();
				banks = bankList != null ? bankList.toArray(new Bank[bankList.size()]) : new Bank[0];

				BankSmsTemplateClient bankSmsTemplateClient = new BankSmsTemplateClient(context, getUser());
				// Bank SMS templates are requested for the IDs of the fetched banks; an empty bank
				// fetch sends an empty set.
				TreeSet<String> bankIds = new TreeSet<String>();
				for (Bank bank : banks) {
					bankIds.add(bank.getId());
				}
				bankSmsTemplateList = bankSmsTemplateClient.getBankSmsTemplates(bankIds);
				bankSmsTemplates = bankSmsTemplateList != null ? bankSmsTemplateList.toArray(new BankSmsTemplate[bankSmsTemplateList.size()])
						: new BankSmsTemplate[0];
				initProgress(PSIT_BANKS_FETCH);

				// These lists are fetched after BANKS_FETCH and have no progress step of their
				// own; TEMPLATES_FETCH follows them.
				BillerTypeClient billerTypeClient = new BillerTypeClient(context, getUser());
				billerTypeList = billerTypeClient.fetchAll();
				billerTypes = billerTypeList != null ? billerTypeList.toArray(new BillerType[billerTypeList.size()]) : new BillerType[0];

				PaymentTemplateClient paymentTemplateClient = new PaymentTemplateClient(context, getUser());
				paymentTemplateList = paymentTemplateClient.fetchAll();
				paymentTemplates = paymentTemplateList != null ? paymentTemplateList.toArray(new PaymentTemplate[paymentTemplateList.size()])
						: new PaymentTemplate[0];

				AppPropertyClient appPropertyClient = new AppPropertyClient(context, getUser());
				appPropertyList = appPropertyClient.fetchAll();
				appProperties = appPropertyList != null ? appPropertyList.toArray(new AppProperty[appPropertyList.size()]) : new AppProperty[0];

				WalletTypeClient walletTypeClient = new WalletTypeClient(context, getUser());
				walletTypeList = walletTypeClient.fetchAll();
				walletTypes = walletTypeList != null ? walletTypeList.toArray(new WalletType[walletTypeList.size()]) : new WalletType[0];

				ReferralCampaignClient referralCampaignClient = new ReferralCampaignClient(context, getUser());
				referralCampaignList = referralCampaignClient.fetchAll();
				referralCampaigns = referralCampaignList != null ? referralCampaignList.toArray(new ReferralCampaign[referralCampaignList.size()])
						: new ReferralCampaign[0];

				MsgTemplateClient templateClient = new MsgTemplateClient(context, getUser());
				templates = templateClient.getTemplatesForAddresses(smsAddrs);
				msgTemplates = null != templates && !templates.isEmpty() ? templates.toArray(new MsgTemplate[templates.size()]) : new MsgTemplate[0];
				// False flags let the batch below insert every fetched list.
				msgTemplatesPersisted = false;
				categoriesPersisted = false;
				billersPersisted = false;
				paymentTemplatesPersisted = false;
				banksPersisted = false;
				bankSmsTemplatesPersisted = false;
				billerTypesPersisted = false;
				appPropertiesPersisted = false;
				walletTypesPersisted = false;
				referralCampaignsPersisted = false;
				initProgress(PSIT_TEMPLATES_FETCH);
			}


			// Inserts run inside ORMLite's callBatchTasks on one connection rather than committing
			// row by row.
			userTransactionDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (!msgTemplatesPersisted && null != msgTemplates) {
						// insert all the templates
						for (MsgTemplate msgTemplate : msgTemplates) {
							msgTemplateDao.create(msgTemplate);
						}
					}

					if (!categoriesPersisted && null != categories) {
						// Categories pass through Utils.populateUserOrderPriorityWeight before
						// they are stored.
						List<Category> orderedCategories = new ArrayList<Category>(Arrays.asList(categories));
						List<Category> finalCategories = Utils.populateUserOrderPriorityWeight(orderedCategories);
						for (Category category : finalCategories.toArray(new Category[finalCategories.size()])) {
							categoryDao.create(category);
						}
					}

					if (!billersPersisted && null != billers) {
						for (Biller biller : billers) {
							billerDao.create(biller);
						}
					}

					if (!paymentTemplatesPersisted && null != paymentTemplates) {
						for (PaymentTemplate paymentTemplate : paymentTemplates) {
							paymentTemplateDao.create(paymentTemplate);
						}
					}

					if (!banksPersisted && null != banks) {
						for (Bank bank : banks) {
							bankDao.create(bank);
						}
					}

					if (!bankSmsTemplatesPersisted && null != bankSmsTemplates) {
						for (BankSmsTemplate bankSmsTemplate : bankSmsTemplates) {
							bankSmsTemplateDao.create(bankSmsTemplate);
						}
					}

					if (!billerTypesPersisted && null != billerTypes) {
						for (BillerType billerType : billerTypes) {
							billerTypeDao.create(billerType);
						}
					}

					if (!appPropertiesPersisted && null != appProperties) {
						for (AppProperty appProperty : appProperties) {
							appPropertyDao.create(appProperty);
						}
					}

					if (!walletTypesPersisted && null != walletTypes) {
						for (WalletType walletType : walletTypes) {
							walletTypeDao.create(walletType);
						}
					}

					if (!referralCampaignsPersisted && null != referralCampaigns) {
						for (ReferralCampaign referralCampaign : referralCampaigns) {
							referralCampaignDao.create(referralCampaign);
						}
					}

					return null;
				}
			});

			// first_run is cleared only after the batch returns; if it throws, the preference
			// stays true and the next start seeds again.
			initProgress(PSIT_DB_STORE);
			Utils.putBoolean(context, "first_run", false);
		} else {
			templates = null;
		}

		// list is the SMS transaction list from doInBackground; with no messages the processor,
		// save and sync steps are skipped, but the count below still runs.
		final int size = list.size();

		if (size > 0) {
			// Process each message in the list
			transactionProcessor = new SmsTransactionProcessor(context, user);
			// The processor must be initialized before the batch below calls
			// applyMatchingTemplate.
			transactionProcessor.initialize(userTransactionDao, templates);

			userTransactionDao.callBatchTasks(new Callable<Void>() {
				public Void call() {
					int index = 0;
					String desc = null;
					Set<String> accountIds = new HashSet<String>();
					// The explicit iterator lets ignored messages be removed from list in place,
					// so saveUserData and the sync only see kept ones. Progress goes out every 10
					// messages: with 250 messages, message 100 gives 40, so 39 + 33 × 0.4 = 52.2 →
					// 52.
					for (Iterator<UserTransaction> iter = list.iterator(); iter.hasNext();) {
						UserTransaction t = iter.next();
						index++;
						if (index % 10 == 0) {
							initProgress(PSIT_TXN_PROCESSING_START, PSIT_TXN_PROCESSING, index * 100 / (1.0 * size), desc);
						}

						// A message that throws here is neither counted nor removed, so it is
						// still saved later.
						try {
							transactionProcessor.applyMatchingTemplate(t);

							// filter out ignored msgs
							if (t.isIgnoreMsg()) {
								iter.remove();
								continue;
							}

							if (t.isDebitOrCredit()) {
								validCreditDebitTxnCount += 1;
							}

							// Accounts are keyed by bank name plus the last five characters of an
							// account ID at least 10 long: "ABC" with "XXXXXX123456" becomes "ABC
							// 23456". The first sighting sets desc, which rides on the next
							// ten-message progress update.
							if (StringUtils.isNotEmpty(t.getBankName()) && StringUtils.isNotEmpty(t.getAccountId()) && t.getAccountId().length() >= 10) {
								String accountId = t.getBankName() + " " + t.getAccountId().substring(t.getAccountId().length() - 5);
								if (!accountIds.contains(accountId)) {
									accountIds.add(accountId);

									if (!AppConfig.bankPrefixEnabled) {
										desc = "Identified Account: " + accountId;
									}
								}
							}
						} catch (Exception e) {
						}
					}

					// Usage counts are written once, after every message has been matched.
					Utils.updateMsgTemplateCount(TAG, source, transactionProcessor.getUsedTemplates());

					return null;
				}
			});
			initProgress(PSIT_TXN_PROCESSING);

			// Saves the kept transactions and the accounts the processor collected.
			saveUserData(userTransactionDao, list, userAccountDao, transactionProcessor.getAccounts());

			// On the first run, positive-amount transactions after the start of this month are
			// uploaded; if there are none, those after the start of last month are uploaded
			// instead.
			if (firstRun) {
				Date firstOfThisMonth = DateUtils.startOfMonth(null);
				List<UserTransaction> userTransactions = new ArrayList<UserTransaction>();
				Date firstOfLastMonth = DateUtils.addMonths(firstOfThisMonth, -1);
				List<UserTransaction> lastMonthUserTransactions = new ArrayList<UserTransaction>();
				for (UserTransaction t : list) {
					if (t.getAmount() > 0) {
						if (DateUtils.isAfterDay(t.getTxnDate(), firstOfThisMonth)) {
							userTransactions.add(t);
						} else if (DateUtils.isAfterDay(t.getTxnDate(), firstOfLastMonth)) {
							lastMonthUserTransactions.add(t);
						}
					}
				}
				if (userTransactions.size() > 0) {
					syncWithServer(userTransactionDao, userTransactions);
				} else if (lastMonthUserTransactions.size() > 0) {
					syncWithServer(userTransactionDao, lastMonthUserTransactions);
				}
				// Runs on the first run whenever there were messages, even if nothing was
				// uploaded.
				SyncUtils.initMerchantCategories(context, source, getUser());
			}
		}

		// The first run stores the count from processing; later runs reuse it, and recount from
		// the database when it is missing (-1) or 0.
		if (firstRun) {
			Utils.putInt(context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", validCreditDebitTxnCount);
		} else {
			validCreditDebitTxnCount = Utils.getInt(context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);
			if (validCreditDebitTxnCount <= 0) {
				validCreditDebitTxnCount = userTransactionDao.getCreditDebitTxnCount();
				Utils.putInt(context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", validCreditDebitTxnCount);
			}
		}

		Utils.setCustomDimension(context);
		initProgress(PSIT_SYNC_DATA);
	}

	/**
	 * Uploads transactions, stores the merchants the server returns and copies their categories
	 * onto matching transactions. Any exception ends the sync quietly, leaving transactions
	 * unsynced.
	 */
	private void syncWithServer(UserTransactionDao userTransactionDao, final List<UserTransaction> userTransactions) {
		final CaseInsensitiveMap<Merchant> merchantMap = new CaseInsensitiveMap<Merchant>();
		try {
			final MerchantDao merchantDao = DaoFactory.getMerchantDao(userTransactionDao.getConnectionSource());
			final MerchantIdentifierDao merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(userTransactionDao.getConnectionSource());

			UserTransactionClient userTxnClient = new UserTransactionClient(this, getUser());
			final List<MerchantIdentifier> merchantIdentifiers = userTxnClient.addUserTransactions(userTransactions);

			initProgress(PSIT_TXN_SYNC);

			userTransactionDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					if (null != merchantIdentifiers) {
						// update merchants in DB
						for (MerchantIdentifier mi : merchantIdentifiers) {
							if (null != mi.getMerchant()) {
								Merchant merchant = mi.getMerchant();
								merchantDao.createOrUpdate(merchant);
								// The identifier gets the merchant's ID before it is saved, so
								// both rows link.
								mi.setMerchantId(mi.getMerchant().getMerchantId());
								merchantIdentifierDao.createOrUpdate(mi);
								// Keyed by identifier, case-insensitively; transactions are
								// matched below by their vendor string.
								merchantMap.put(mi.getIdentifier(), mi.getMerchant());
							} else {
								Log.e(TAG, "invalid merchant identifier: " + mi.getIdentifier());
							}
						}
					}

					initProgress(PSIT_MERCHANT_SAVE);

					// now update userTransactions
					for (UserTransaction u : userTransactions) {
						// Reloads each transaction from the database so the update writes the
						// stored row, not the in-memory copy.
						UserTransaction dbu = userTransactionDao.queryForId(u.getId());
						String vendor = dbu.getVendor();
						if (null != vendor) {
							Merchant merchant = merchantMap.get(vendor);
							if (null != merchant) {
								dbu.setCategoryId(merchant.getCategoryId());
								dbu.setSubCategoryId(merchant.getSubCategoryId());
								dbu.setMerchantName(merchant.getName());
								// Only transactions whose vendor matched a returned merchant are
								// marked synced.
								dbu.setSynced(true);
							}
						}

						userTransactionDao.update(dbu, false);
					}

					initProgress(PSIT_TXN_SAVE_AGAIN);
					return null;
				}
			});
		} catch (Exception se) {
			// ignore
		}
	}

	/**
	 * Inserts each transaction once and removes skipped ones from list, so callers keep only
	 * inserted rows. A message ID repeated in the list is skipped after its first insert: a, b, a
	 * stores a and b. Later runs also skip IDs already stored and, for a stored duplicate, mark it
	 * non-realtime instead of inserting.
	 */
	public void saveUserData(UserTransactionDao userTransactionDao, final List<UserTransaction> list, final UserAccountDao userAccountDao,
			final List<UserAccount> accounts) throws SQLException {
		{
			Log.e(TAG, "starting transaction inserts");
			userTransactionDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws SQLException {
					if (list != null) {
						TreeSet<String> set = new TreeSet<String>();
						for (Iterator<UserTransaction> iter = list.iterator(); iter.hasNext();) {
							UserTransaction t = iter.next();
							boolean skipTxn = false;

							if (set.contains(t.getMsgId())) {
								skipTxn = true;
								iter.remove();
							} else {
								String msgId = t.getMsgId();
								UserTransaction t1 = null;
								UserTransaction t2 = null;

								// On the first run the table holds no transactions, so database
								// lookups are skipped.
								if (!firstRun) {
									t1 = userTransactionDao.getByMsgId(msgId);
								}

								if (t1 != null) {
									skipTxn = true;
									iter.remove();
								} else if (!firstRun) {
									t2 = userTransactionDao.findDuplicate(t);

									if (t2 != null) {
										skipTxn = true;
										iter.remove();

										// mark the existing duplicate as non-realtime
										t2.setRealtime(false);
										userTransactionDao.update(t2);
									}
								}
							}

							if (!skipTxn) {
								userTransactionDao.create(t);
								set.add(t.getMsgId());
							}
						}
					}
					// Sent after transactions and before accounts, which are created or updated so
					// repeated runs do not fail on existing rows.
					initProgress(PSIT_TXN_SAVE);

					if (null != accounts) {
						for (UserAccount account : accounts) {
							userAccountDao.createOrUpdate(account);
						}
					}

					return null;
				}
			});
			Log.e(TAG, "finished transaction inserts");
		}
	}

	/**
	 * Fills the local user from device data, contacts the server only when the user is not yet
	 * verified, and always saves the user in finally. Returns true when no exception is thrown;
	 * CodedException means the credentials clash with an existing account, DataException means
	 * offline or no server answer.
	 */
	protected boolean registerUser(String userName, String password) throws CodedException, DataException {
		User user = getUser();

		if (user == null) {
			user = new User();
		}

		// An unverified user gets device IDs, the user name as username and email, and the
		// password or, when null, the user name.
		if (!user.isVerified()) {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String imeiNumber = tm.getDeviceId();
			user.setImeiNumber(imeiNumber == null ? "" : imeiNumber);

			final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			user.setDeviceId(deviceId == null ? "" : deviceId);

			user.setUsername(userName);

			user.setFirstName("");
			user.setLastName("");
			user.setPhoneNumber("");
			user.setEmail(userName);
			user.setOtherEmailIds(userName);
			user.setPassword(password == null ? userName : password);
		}

		String regId = getRegistrationId(this);
		if (null != regId && regId.length() > 0) {
			// A new registration ID marks the user unverified so the server is contacted again.
			if (!regId.equals(user.getRegistrationId())) {
				user.setRegistrationId(regId);
				user.setVerified(false);
			}
		}

		// update device info
		user.setAppName(Utils.getAppName(this));
		user.setAppVersion(Utils.getAppVersion(this));
		user.setDeviceModel(Build.MODEL);
		user.setDeviceManufacturer(Build.MANUFACTURER);
		user.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));

		// id and userKey keep the stored values unless the server returns new ones.
		String id = user.getId();
		String userKey = user.getPrivateKey();

		try {
			// Online and unverified: connectUser decides. A null reply throws DataException, 0
			// copies the server fields and verifies, 1001 throws CodedException, and any other
			// code leaves the user unverified without throwing. Offline and unverified throws
			// DataException; a verified user needs no network.
			if (isOnline() && !user.isVerified()) {
				try {

					UserClient userClient = new UserClient(this, user);
					User userTemp = userClient.connectUser(user);

					if (null == userTemp) {
						throw new DataException("Network/Server error, please try again later.");
					} else {
						int errorCode = userTemp.getErrorCode();
						if (0 == errorCode) {
							id = userTemp.getId();
							userKey = userTemp.getPrivateKeyOnCreate();

							user.setId(id);
							user.setPrivateKey(userKey);
							user.setPrivateKeyOnCreate(userKey);

							user.setPhoneNumber(userTemp.getPhoneNumber());
							user.setFirstName(StringUtils.isNotEmpty(userTemp.getFirstName()) ? userTemp.getFirstName() : "");
							user.setLastName(StringUtils.isNotEmpty(userTemp.getLastName()) ? userTemp.getLastName() : "");
							user.setMobileVerified(userTemp.isMobileVerified());

							user.setReferralCode(userTemp.getReferralCode());
							user.setReferralEnabled(userTemp.isReferralEnabled());
							user.setReferralEnabledDate(userTemp.getReferralEnabledDate());

							user.setDateCreated(userTemp.getDateCreated());
							Utils.putBoolean(StartupService.this, "new_user", true);

							boolean isExistingUser = userTemp.isExistingUser();
							Date lastPingDate = userTemp.getExistingUserLastPingDate();
							if (lastPingDate != null) {
								Utils.putString(StartupService.this, "last_ping_date", DateUtils.formatDottedDateTime(lastPingDate));
							}
							// existing_user is true only if the server marks the user existing and
							// the last ping is within 30 days: 10 days ago gives true, 45 days ago
							// gives false.
							if (isExistingUser && null != lastPingDate && !DateUtils.isBeforeDay(lastPingDate, DateUtils.addDays(new Date(), -30)))
								Utils.putBoolean(StartupService.this, "existing_user", true);
							else
								Utils.putBoolean(StartupService.this, "existing_user", false);
							user.setVerified(true);
						} else if (1001 == errorCode) {
							throw new CodedException(userName, "This user already exists in the system and credentials do not match.");
						}
					}
				} catch (CodedException ce) {
					throw ce;
				}
			} else if (!user.isVerified()) {
				throw new DataException("Not connected to internet");
			}
		} finally {
			// Runs on every exit, including the throws above, so the user is saved before an
			// exception leaves; failures while saving are swallowed.
			try {
				if (user.isVerified() == false) {
					// Unverified users without values get empty strings for id and key.
					if (id == null) {
						user.setId("");
					}

					if (userKey == null) {
						user.setPrivateKey("");
					}
				}

				// Decrypting first keeps a password already encrypted by an earlier call in this
				// service from being encrypted twice; a clear one passes through unchanged.
				if (StringUtils.isNotEmpty(user.getPassword())) {
					user.setPassword(Utils.encryptPassword(Utils.decryptPassword(user.getPassword())));
				}
				UserDao userDao = DaoFactory.getUserDao(getConnection());
				userDao.createOrUpdate(user);

				if (StringUtils.isNotEmpty(user.getId())) {
					// Once the user has a real ID, any row saved earlier under the empty ID is
					// removed.
					userDao.deleteById("");
				}

				final Contact me = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
				// A "me" contact is created once, for mobile-verified users; a last name that is
				// empty or "last" leaves just the first name.
				if (user.isMobileVerified() && me == null) {
					Contact c = new Contact();
					c.setIsMe(true);
					c.setVerified(true);
					if (StringUtils.isNotEmpty(user.getLastName()) && user.getLastName().equalsIgnoreCase("last") || !StringUtils.isNotEmpty(user.getLastName())) {
						c.setName(user.getFirstName());
					} else {
						c.setName(user.getFirstName() + " " + user.getLastName());
					}

					c.setPhoneNumber(user.getPhoneNumber());
					c.setEmails(user.getEmail());
					c.setDateCreated(System.currentTimeMillis());
					c.setDateModified(System.currentTimeMillis());
					DaoFactory.getContactDao(getConnection()).create(c);
				}

				// Stores the saved user's ID, possibly empty, under "user_id".
				Utils.putString(this, "user_id", user.getId());
			} catch (Exception e) {
				// couldn't do much
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// BaseService.onDestroy releases the database helper taken in onCreate.
		super.onDestroy();
		Log.e(TAG, "Clean up!");
		// Quitting the looper drops runnables still waiting in the queue.
		mHandlerThread.quit();
		isRunning = false;
	}

	/**
	 * The app version is stored with the ID so getRegistrationId can discard it after an upgrade.
	 */
	protected void storeRegistrationId(Context context, String regId) {
		final int appVersion = Utils.getAppVersion(context);

		Utils.putString(context,"reg_id", regId);
		Utils.putInt(context,"app_version", appVersion);
	}

	/**
	 * Returns "" when no ID is stored or the stored version differs: saved under 41 and read under
	 * 42 gives "".
	 */
	protected String getRegistrationId(Context context) {
		String registrationId = Utils.getString(context,"reg_id", "");
		if (registrationId == null || registrationId.length() == 0) {
			return "";
		}
		// clear the registration ID if the app version changed
		int registeredVersion = Utils.getInt(context,"app_version", Integer.MIN_VALUE);
		int currentVersion = Utils.getAppVersion(context);
		if (registeredVersion != currentVersion) {
			registrationId = "";
		}
		return registrationId;
	}


	protected boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Needs an active network that is both available and connected.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}

	/**
	 * Checks whether Google Play Services is available on the device and logs
	 * the reason if it is not.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.e(TAG, "GooglePlayServices error code: " + resultCode);
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			// Recoverable or not, any non-success result returns false, so GCM registration is
			// skipped.
			return false;
		}
		return true;
	}

	/**
	 * Returns 1 after the backup is restored and the user saved, or -1 on any exception, in which
	 * case "first_run" is set back to true.
	 */
	protected int downloadBackupBackground(final User user, String passcode) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			final UserBackup userBackup = user.getLatestBackup();
			final ConnectionSource connection = getConnection();
			HttpGet get = new HttpGet(userBackup.getLink());
			get.setHeader("Accept-Encoding", "gzip");// add this header to get
														// data compressed
			HttpResponse response = httpclient.execute(get);
			InputStream inputStream = response.getEntity().getContent();
			// cipher for decryption
			final Key secretKey = CryptoUtil.getInstance().getKey();
			final Cipher cipher = CryptoUtil.getInstance().getCipher();

			// The key and cipher come from CryptoUtil and are initialized for decryption before
			// either stream layout is read.
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			// Version 1 is gzip data that was then encrypted: decrypt, then decompress, inside a
			// batch. Version 0 is the reverse: decompress, then decrypt. Any other version skips
			// the restore call and continues to the user save below.
			if (userBackup.getVersion() == 1) {
				final CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);

				final GZIPInputStream gzipInputStream = new GZIPInputStream(cipherInputStream);
				DaoFactory.getUserTransactionDao(connection).callBatchTasks(new Callable<Void>() {
					public Void call() {
						AppDataV2.restore(StartupService.this, connection, user, gzipInputStream, new AppDataV2.OnProgressUpdateListener() {
							@Override
							public void onProgressUpdate(int progress, int total) {
								sendDownloadBackupUpdate(progress, total);
							}
						});
						return null;
					}
				});
			} else if (userBackup.getVersion() == 0) {
				Log.e(TAG, "Restoring from version 0");
				final GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

				final CipherInputStream cipherInputStream = new CipherInputStream(gzipInputStream, cipher);
				AppData.restore(StartupService.this, connection, user, cipherInputStream, new AppData.OnProgressUpdateListener() {
					@Override
					public void onProgressUpdate(int progress, int total) {
						sendDownloadBackupUpdate(progress, total);
					}
				});
			}
			inputStream.close();

			UserDao userDao = DaoFactory.getUserDao(connection);
			// The restored user is saved as verified; forgot mode stores the encrypted user name
			// as the password and clears the passcode, otherwise the supplied passcode is kept.
			user.setVerified(true);
			if (restoreInForgotMode) {
				user.setPassword(Utils.encryptPassword(user.getUsername()));
				PasscodeLockManager.getInstance().getPasscodeStore().setPasscode(null);
			} else {
				PasscodeLockManager.getInstance().getPasscodeStore().setPasscode(passcode);
			}

			userDao.create(user);
			Utils.putLong(StartupService.this, "index_lmd", 0L);

			// Clearing first_run keeps the next start from seeding reference data over the
			// restored database.
			Utils.putBoolean(StartupService.this, "first_run", false);
			// The backup date is recorded only when the server gave a positive timestamp.
			if (user.getLatestBackup().getDateCreated() > 0L) {
				Utils.putLong(StartupService.this, "last.full.backup.date", user.getLatestBackup().getDateCreated());
			}
		} catch (final Exception e) {
			Log.e(TAG, "error in backing up", e);
			httpclient.getConnectionManager().shutdown();
			Utils.putBoolean(StartupService.this, "first_run", true);
			return -1;
		}

		return 1;
	}

	/**
	 * Promotes the service to the foreground with fixed ID 987987 while setup runs; the custom
	 * layout shows only the title, and a tap opens LauncherActivity.
	 */
	private void notifyBackgroundProcessing(String msg) {
		Intent notificationIntent = new Intent(this, LauncherActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(msg).setSmallIcon(R.drawable.ic_launcher_bw);

		// Set the pending intent for the notification builder
		mBuilder.setContentIntent(pendingIntent);

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		contentView.setTextViewText(R.id.title, msg);
		contentView.setViewVisibility(R.id.content, View.GONE);
		contentView.setViewVisibility(R.id.notification_progress, View.GONE);

		Notification n = mBuilder.build();
		n.contentView = contentView;

		startForeground(987987, n);
	}

	/**
	 * Posted only when bank prefixes are off and the app is in the background; ID 987988 differs
	 * from the foreground notification, so it is not removed with the service. A tap starts
	 * NotificationService with the ID and type, and FLAG_CANCEL_CURRENT replaces any earlier
	 * pending intent.
	 */
	final void notifyReadyToUse() {
		if (!AppConfig.bankPrefixEnabled) {
			if (!Utils.isAppInForeground()) {
				final String msg = getString(R.string.mv_ready);

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, NotificationService.class);
				intent.putExtra("notification_id", 987988);
				intent.putExtra("notification_type", "mv_ready");

				PendingIntent pendingIntent = PendingIntent.getService(this, 987988, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder.setContentTitle(msg).setAutoCancel(true);
				mBuilder.setSmallIcon(R.drawable.ic_launcher_bw);

				// Set the pending intent for the notification builder
				mBuilder.setContentIntent(pendingIntent);

				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
				contentView.setTextViewText(R.id.title, msg);
				contentView.setViewVisibility(R.id.content, View.GONE);
				contentView.setViewVisibility(R.id.notification_progress, View.GONE);

				Notification n = mBuilder.build();
				n.contentView = contentView;

				mNotificationManager.notify("mv_ready", 987988, n);

				sendReadyNotification = false;
			}
		}
	}

	/**
	 * Handles nothing itself; work reaches the handler thread only through post.
	 */
	class StartupServiceHandler extends Handler {

		public StartupServiceHandler(Looper mLooper) {
			super(mLooper);
		}
	}
}
