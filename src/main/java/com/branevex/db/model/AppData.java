/*
 * Snapshots the app's ORMLite tables and two SharedPreferences files into one object that Gson
 * turns into JSON, and rebuilds them from that JSON. The static backup method creates an instance,
 * fills every list field by reading each table in full, splits each preference value into a map
 * chosen by its type, and then writes the whole object to the caller's stream. The static restore
 * method parses the stream back into an instance, inserts the rows of every list except users in
 * one batch call, and then writes the typed maps back into the two preference files. Both paths
 * report progress through publishProgress with step indices 0 to 24.
 */
package com.branevex.db.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillPaymentTransactionLogDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserFeedbackDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.json.DateTypeAdapter;
import com.branevex.sync.SyncUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AppData {
	
	/**
	 * Used as the log tag by all three Log.e calls in this class.
	 */
	public static final String TAG = "AppData";
	/**
	 * Passed to GsonBuilder.setDateFormat in getGson, so backup and restore share the same Date
	 * text form.
	 */
	public static final String DEFAULT_JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	/**
	 * Typed snapshot of the default preferences. Each value is kept in the map for its runtime
	 * type, so the JSON keeps the type and restore can call the matching typed put method. Gson
	 * runs the implicit no-arg constructor, so these initializers also run on restore, and a map
	 * missing from the JSON stays empty instead of null.
	 */
	private Map<String, Boolean> defaultBooleanPrefs = new HashMap<String, Boolean>();
	private Map<String, Integer> defaultIntPrefs = new HashMap<String, Integer>();
	private Map<String, Long> defaultLongPrefs = new HashMap<String, Long>();
	private Map<String, Float> defaultFloatPrefs = new HashMap<String, Float>();
	private Map<String, String> defaultStringPrefs = new HashMap<String, String>();
	
	/**
	 * Kept apart from the other maps because restore writes it back with putStringSet.
	 */
	private Map<String, Set<String>> defaultStringSetPrefs = new HashMap<String, Set<String>>();
	
	/**
	 * Typed snapshot of the separate "whizlib.preferences" file, split by type the same way as the
	 * default maps above.
	 */
	private Map<String, Boolean> whizlibBooleanPrefs = new HashMap<String, Boolean>();
	private Map<String, Integer> whizlibIntPrefs = new HashMap<String, Integer>();
	private Map<String, Long> whizlibLongPrefs = new HashMap<String, Long>();
	private Map<String, Float> whizlibFloatPrefs = new HashMap<String, Float>();
	private Map<String, String> whizlibStringPrefs = new HashMap<String, String>();
	
	private Map<String, Set<String>> whizlibStringSetPrefs = new HashMap<String, Set<String>>();

	/**
	 * Gson reads and writes these fields by reflection, so each field name is also a key in the
	 * JSON. Renaming a field breaks restoring older backups. Each list holds the full result of
	 * queryForAll on one table. Gson leaves null fields out of the output, and restore skips any
	 * list that is null.
	 */
	String appName;
	String appVersion;
	int version;
	List<UserTransaction> userTransactions;
	List<Merchant> merchants;
	List<MerchantIdentifier> merchantIdentifiers;
	List<MsgTemplate> msgTemplates;
	List<UserAccount> userAccounts;
	List<UserLocation> userLocations;
	List<Category> categories;
	List<UserRecurringExpense> userRecurringExpenses;
	List<UserAlert> userAlerts;
	List<UserBiller> userBillers;
	List<UserBill> userBills;
	List<Biller> billers;
	List<User> users;
	List<UserFeedback> userFeedbacks;
	List<Bank> banks;
	List<BankSmsTemplate> bankSmsTemplates;
	List<MerchantCategory> merchantCategories;
	List<UserNotification> userNotifications;
	List<PaymentTemplate> paymentTemplates;
	List<BillPaymentTransactionLog> billPaymentTransactionLogs;
	List<BillerType> billerTypes;
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public List<UserTransaction> getUserTransactions() {
		return userTransactions;
	}
	public void setUserTransactions(List<UserTransaction> userTransactions) {
		this.userTransactions = userTransactions;
	}
	public List<Merchant> getMerchants() {
		return merchants;
	}
	public void setMerchants(List<Merchant> merchants) {
		this.merchants = merchants;
	}
	public List<MerchantIdentifier> getMerchantIdentifiers() {
		return merchantIdentifiers;
	}
	public void setMerchantIdentifiers(List<MerchantIdentifier> merchantIdentifiers) {
		this.merchantIdentifiers = merchantIdentifiers;
	}
	public List<MsgTemplate> getMsgTemplates() {
		return msgTemplates;
	}
	public void setMsgTemplates(List<MsgTemplate> msgTemplates) {
		this.msgTemplates = msgTemplates;
	}
	public List<UserAccount> getUserAccounts() {
		return userAccounts;
	}
	public void setUserAccounts(List<UserAccount> userAccounts) {
		this.userAccounts = userAccounts;
	}
	public List<UserLocation> getUserLocations() {
		return userLocations;
	}
	public void setUserLocations(List<UserLocation> userLocations) {
		this.userLocations = userLocations;
	}
	public List<Category> getCategories() {
		return categories;
	}
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
	public List<UserRecurringExpense> getUserRecurringExpenses() {
		return userRecurringExpenses;
	}
	public void setUserRecurringExpenses(List<UserRecurringExpense> userRecurringExpenses) {
		this.userRecurringExpenses = userRecurringExpenses;
	}
	public List<UserAlert> getUserAlerts() {
		return userAlerts;
	}
	public void setUserAlerts(List<UserAlert> userAlerts) {
		this.userAlerts = userAlerts;
	}
	public List<UserBiller> getUserBillers() {
		return userBillers;
	}
	public void setUserBillers(List<UserBiller> userBillers) {
		this.userBillers = userBillers;
	}
	public List<UserBill> getUserBills() {
		return userBills;
	}
	public void setUserBills(List<UserBill> userBills) {
		this.userBills = userBills;
	}
	public List<Biller> getBillers() {
		return billers;
	}
	public void setBillers(List<Biller> billers) {
		this.billers = billers;
	}
	public List<User> getUsers() {
		return users;
	}
	public void setUsers(List<User> users) {
		this.users = users;
	}
	public List<UserFeedback> getUserFeedbacks() {
		return userFeedbacks;
	}
	public void setUserFeedbacks(List<UserFeedback> userFeedbacks) {
		this.userFeedbacks = userFeedbacks;
	}
	public List<Bank> getBanks() {
		return banks;
	}
	public void setBanks(List<Bank> banks) {
		this.banks = banks;
	}
	public List<BankSmsTemplate> getBankSmsTemplates() {
		return bankSmsTemplates;
	}
	public void setBankSmsTemplates(List<BankSmsTemplate> bankSmsTemplates) {
		this.bankSmsTemplates = bankSmsTemplates;
	}
	
	public List<MerchantCategory> getMerchantCategories() {
		return merchantCategories;
	}
	
	public void setMerchantCategories(List<MerchantCategory> merchantCategories) {
		this.merchantCategories = merchantCategories;
	}
	
	public List<UserNotification> getUserNotifications() {
		return userNotifications;
	}
	
	public void setUserNotifications(List<UserNotification> userNotifications) {
		this.userNotifications = userNotifications;
	}
	
	public List<PaymentTemplate> getPaymentTemplates() {
		return paymentTemplates;
	}
	
	public void setPaymentTemplates(List<PaymentTemplate> paymentTemplates) {
		this.paymentTemplates = paymentTemplates;
	}
	
	public List<BillPaymentTransactionLog> getBillPaymentTransactionLogs() {
		return billPaymentTransactionLogs;
	}
	
	public void setBillPaymentTransactionLogs(
			List<BillPaymentTransactionLog> billPaymentTransactionLogs) {
		this.billPaymentTransactionLogs = billPaymentTransactionLogs;
	}
	
	public List<BillerType> getBillerTypes() {
		return billerTypes;
	}
	
	public void setBillerTypes(List<BillerType> billerTypes) {
		this.billerTypes = billerTypes;
	}
	
	/**
	 * Builds a new Gson on every call. The date format and the Date adapter are both set here, so
	 * backup and restore must both go through this method for dates to read back in the same form.
	 */
	public static Gson getGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat(DEFAULT_JSON_DATE_FORMAT);
		gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
		Gson gson = gsonBuilder.create();
		return gson;
	}
	
	/**
	 * Receives progress on a fixed scale of 0 to 1900. It is called synchronously on the thread
	 * that runs backup or restore.
	 */
	public static interface OnProgressUpdateListener {
		void onProgressUpdate(int progress, int max);
	}
	
	/**
	 * Fills this instance from the database and the preferences. The steps run in a fixed order,
	 * and progress goes from index 0 with sub-progress 0 up to index 24 with 100. Using
	 * publishProgress's formula, that runs from 0 to (24 * 100 + 100) * 1900 / 2500 = 1900.
	 */
	private void backup(Context context, ConnectionSource cs) throws SQLException {
		try {
			// AppInfo
			publishProgress(0, 0);
			this.appName = Utils.getAppName(context);
			this.appVersion = Utils.getAppVersionName(context);
			this.version = Utils.getAppVersion(context);
			publishProgress(1, 100);
			
			// UserTransaction table
			userTransactions = DaoFactory.getUserTransactionDao(cs).queryForAll();
			publishProgress(2, 100);
			
			// Merchant table
			merchants = DaoFactory.getMerchantDao(cs).queryForAll();
			publishProgress(3, 100);
			
			// MerchantIdentifier table
			merchantIdentifiers = DaoFactory.getMerchantIdentifierDao(cs).queryForAll();
			publishProgress(4, 100);
			
			// MsgTemplate table
			msgTemplates = DaoFactory.getMsgTemplateDao(cs).queryForAll();
			publishProgress(5, 100);
			
			// UserAccount table
			userAccounts = DaoFactory.getUserAccountDao(cs).queryForAll();
			publishProgress(6, 100);
			
			// UserLocation table
			userLocations = DaoFactory.getUserLocationDao(cs).queryForAll();
			publishProgress(7, 100);
			
			// Category table
			categories = DaoFactory.getCategoryDao(cs).queryForAll();
			publishProgress(8, 100);
			
			// UserRecurringExpense table
			userRecurringExpenses = DaoFactory.getUserRecurringExpenseDao(cs).queryForAll();
			// UserAlert table
			userAlerts = DaoFactory.getUserAlertDao(cs).queryForAll();
			publishProgress(9, 100);
			
			
			// UserBiller table
			userBillers = DaoFactory.getUserBillerDao(cs).queryForAll();
			publishProgress(10, 100);
			
			// UserBill table
			userBills = DaoFactory.getUserBillDao(cs).queryForAll();
			publishProgress(11, 100);
			
			// Biller table
			billers = DaoFactory.getBillerDao(cs).queryForAll();
			publishProgress(12, 100);
			
			// User table
			users = DaoFactory.getUserDao(cs).queryForAll();
			publishProgress(13, 100);
			
			// UserFeedback table
			userFeedbacks = DaoFactory.getUserFeedbackDao(cs).queryForAll();
			publishProgress(14, 100);
			
			
			// Bank table
			banks = DaoFactory.getBankDao(cs).queryForAll();
			publishProgress(15, 100);
			
			// BankSmsTemplate table
			bankSmsTemplates = DaoFactory.getBankSmsTemplateDao(cs).queryForAll();
			publishProgress(16, 100);
			
			// MerchantCategory table
			merchantCategories = DaoFactory.getMerchantCategoryDao(cs).queryForAll();
			publishProgress(17, 100);
			
			// UserNotification table
			userNotifications = DaoFactory.getUserNotificationDao(cs).queryForAll();
			publishProgress(18, 100);
			
			// PaymentTemplate table
			paymentTemplates = DaoFactory.getPaymentTemplateDao(cs).queryForAll();
			publishProgress(19, 100);
			
			// BillPaymentTransactionLog table
			billPaymentTransactionLogs = DaoFactory.getBillPaymentTransactionLogDao(cs).queryForAll();
			publishProgress(20, 100);
			
			// BillerType table
			billerTypes = DaoFactory.getBillerTypeDao(cs).queryForAll();
			publishProgress(21, 100);
			
			// default shared preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// getAll returns one entry per key. The loop below sorts each value into exactly one
			// typed map.
			Map<String, ?> allPrefs = preferences.getAll();
			
			// The instanceof chain checks six types. A value that matches none of them, such as a
			// null, is dropped from the backup.
			for( String key : allPrefs.keySet() ) {
				Object obj = allPrefs.get(key);
				if( obj instanceof Boolean ) {
					defaultBooleanPrefs.put(key, (Boolean)obj);
				} else if( obj instanceof Integer ) {
					defaultIntPrefs.put(key, (Integer)obj);
				} else if( obj instanceof Long ) {
					defaultLongPrefs.put(key, (Long)obj);
				} else if( obj instanceof String ) {
					defaultStringPrefs.put(key, (String)obj);
				} else if ( obj instanceof Float ){
					defaultFloatPrefs.put(key, (Float)obj);
				} else if ( obj instanceof Set ){
					// The Set branch is an unchecked cast. The Set type stored by
					// SharedPreferences is Set<String>, which matches putStringSet on restore.
					defaultStringSetPrefs.put(key, (Set<String>)obj);
				}
			}
			publishProgress(22, 100);
			
			// whizlib preferences
			SharedPreferences whizlibPreferences = context.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE);
			Map<String, ?> allWPrefs = whizlibPreferences.getAll();
			
			for( String key : allWPrefs.keySet() ) {
				Object obj = allWPrefs.get(key);
				if( obj instanceof Boolean ) {
					whizlibBooleanPrefs.put(key, (Boolean)obj);
				} else if( obj instanceof Integer ) {
					whizlibIntPrefs.put(key, (Integer)obj);
				} else if( obj instanceof Long ) {
					whizlibLongPrefs.put(key, (Long)obj);
				} else if( obj instanceof String ) {
					whizlibStringPrefs.put(key, (String)obj);
				} else if ( obj instanceof Float ){
					whizlibFloatPrefs.put(key, (Float)obj);
				} else if ( obj instanceof Set ) {
					whizlibStringSetPrefs.put(key, (Set<String>)obj);
				}
			}
			publishProgress(23, 100);
			
			// Cloud files
			SyncUtils.syncCloudFiles(context, cs, getUsers().get(0));
			publishProgress(24, 100);
			
		} catch( Exception e ) {
			Log.e(TAG, "error backing up", e);
			// The catch takes Exception, yet the method only declares SQLException. Java's precise
			// rethrow allows this because the try block can throw only SQLException or unchecked
			// exceptions.
			throw e;
		}
	}
	
	/**
	 * Marked transient so Gson neither writes the listener into the backup JSON nor expects it
	 * when parsing. Restore has to set it again after fromJson.
	 */
	private transient OnProgressUpdateListener onProgressUpdateListener;
	
	/**
	 * Maps a step index (0..24) and a 0..100 sub-progress onto one scale of 1900, spreading the 25
	 * steps of 100 across it. For example, index 2 with subDone 100 reports
	 * (2 * 100 + 100) * 1900 / 2500 = 228 of 1900.
	 */
	final void publishProgress(int index, int subDone) {
		// With no listener set, progress reporting is a no-op and the backup or restore still
		// runs.
		if( onProgressUpdateListener != null )
			onProgressUpdateListener.onProgressUpdate(
				(index * 100 + subDone) * 1900 / 2500, 1900);
	}
	
	/**
	 * Expects the list and map fields to be filled already, normally by Gson in the static
	 * restore. The user argument is read only when a custom category is inserted, for its id.
	 */
	private void restore(final Context context, final ConnectionSource cs, final User user) throws SQLException {
		try {
			// Every DAO is fetched before the batch starts and held in a final local, so the
			// anonymous Callable can use it.
			final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(cs);
			final MerchantDao merchantDao = DaoFactory.getMerchantDao(cs);
			final MerchantIdentifierDao merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(cs);
			final MsgTemplateDao msgTemplateDao = DaoFactory.getMsgTemplateDao(cs);
			final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(cs);
			final UserLocationDao userLocationDao = DaoFactory.getUserLocationDao(cs);
			final CategoryDao categoryDao = DaoFactory.getCategoryDao(cs);
			final UserRecurringExpenseDao userRecurringExpenseDao = DaoFactory.getUserRecurringExpenseDao(cs);
			final UserAlertDao userAlertDao = DaoFactory.getUserAlertDao(cs);
			final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(cs);
			final UserBillDao userBillDao = DaoFactory.getUserBillDao(cs);
			final BillerDao billerDao = DaoFactory.getBillerDao(cs);
			DaoFactory.getUserDao(cs);
			final UserFeedbackDao userFeedbackDao = DaoFactory.getUserFeedbackDao(cs);
			final BankDao bankDao = DaoFactory.getBankDao(cs);
			final BankSmsTemplateDao bankSmsTemplateDao = DaoFactory.getBankSmsTemplateDao(cs);
			final MerchantCategoryDao merchantCategoryDao = DaoFactory.getMerchantCategoryDao(cs);
			final UserNotificationDao userNotificationDao = DaoFactory.getUserNotificationDao(cs);
			final PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(cs);
			final BillPaymentTransactionLogDao billPaymentTransactionLogDao = DaoFactory.getBillPaymentTransactionLogDao(cs);
			final BillerTypeDao billerTypeDao = DaoFactory.getBillerTypeDao(cs);
			
			// A one-element array is used as the counter because the anonymous class can only
			// capture effectively final locals, while the array's element can still change. The
			// indices run from 0 to 24: 0 here, 1 at the start of call(), 2 to 22 for the 21 steps
			// inside, and 23 and 24 for the two preference files. The total matches the 1900 that
			// backup reports.
			final int[] part = new int[] { 0 };
			
			// batch tasks via Callable
			publishProgress(part[0]++, 0);
			// callBatchTasks runs the whole Callable as one ORMLite batch on the connection of the
			// UserTransaction DAO, even though it inserts into every table. An exception inside
			// the Callable ends the batch and is rethrown by the outer catch.
			userTransactionDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws SQLException {
					publishProgress(part[0]++, 0);
					
					// Each insert loop below is guarded against a null list, because Gson leaves a
					// list field null when its key is missing from the JSON.
					if(userTransactions != null) {
						for(UserTransaction ut : userTransactions) {
							userTransactionDao.create(ut);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(merchants != null) {
						for(Merchant m : merchants) {
							merchantDao.create(m);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(merchantIdentifiers != null) {
						for(MerchantIdentifier mi : merchantIdentifiers) {
							merchantIdentifierDao.create(mi);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(msgTemplates != null) {
						for(MsgTemplate mt : msgTemplates) {
							msgTemplateDao.create(mt);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(userAccounts != null) {
						for(UserAccount ua : userAccounts) {
							userAccountDao.create(ua);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(userLocations != null) {
						for(UserLocation ul : userLocations) {
							userLocationDao.create(ul);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(categories != null) {
						// populate userorderpriority and weight
						categories = Utils.populateUserOrderPriorityWeight(categories);
						for(Category c : categories) {
							categoryDao.create(c);
							
							// not "Other" or default categories
							if ( "custom".equalsIgnoreCase(c.getBucketName()) && ! "other".equalsIgnoreCase(c.getType()) ) {
								Utils.submitCategoryCloudFileRequest(cs, c, user.getId(), true);
							}
							
						}
						
					}
					
					publishProgress(part[0]++, 100);
					
					if(userRecurringExpenses != null) {
						for(UserRecurringExpense ure : userRecurringExpenses) {
							userRecurringExpenseDao.create(ure);
						}
					}
					publishProgress(part[0]++, 100);
					
					if(userAlerts != null) {
						for(UserAlert ua : userAlerts) {
							userAlertDao.create(ua);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					if(userBillers != null) {
						for(UserBiller ub : userBillers) {
							userBillerDao.create(ub);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					if(userBills != null) {
						for(UserBill ub : userBills) {
							userBillDao.create(ub);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					if(billers != null) {
						for(Biller b : billers) {
							billerDao.create(b);
						}
					}
					publishProgress(part[0]++, 100);
					
					// User
					publishProgress(part[0]++, 100);
					
					if(userFeedbacks != null) {
						for(UserFeedback uf : userFeedbacks) {
							userFeedbackDao.create(uf);
						}
					}
					
					
					publishProgress(part[0]++, 100);
					
					// bank
					if(banks != null) {
						for(Bank b : banks) {
							bankDao.create(b);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					if(bankSmsTemplates != null) {
						for(BankSmsTemplate bst : bankSmsTemplates) {
							bankSmsTemplateDao.create(bst);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					// merchant category list
					if(merchantCategories != null) {
						for(MerchantCategory mc : merchantCategories ) {
							merchantCategoryDao.create(mc);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					// notification list
					if(userNotifications != null) {
						for(UserNotification un : userNotifications) {
							userNotificationDao.create(un);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					// payment templates
					if(paymentTemplates != null) {
						for(PaymentTemplate pt : paymentTemplates) {
							paymentTemplateDao.create(pt);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					// bill payment transaction logs
					if(billPaymentTransactionLogs != null) {
						for(BillPaymentTransactionLog bptl : billPaymentTransactionLogs) {
							billPaymentTransactionLogDao.create(bptl);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					if(billerTypes != null) {
						for(BillerType bt : billerTypes) {
							billerTypeDao.create(bt);
						}
					}
					
					publishProgress(part[0]++, 100);
					
					return null;
				}
				
			});
			
			// put the default shared preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			for( String key : defaultBooleanPrefs.keySet() ) {
				editor.putBoolean(key, defaultBooleanPrefs.get(key));
			}
			for( String key : defaultIntPrefs.keySet() ) {
				editor.putInt(key, defaultIntPrefs.get(key));
			}
			for( String key : defaultLongPrefs.keySet() ) {
				editor.putLong(key, defaultLongPrefs.get(key));
			}
			for( String key : defaultStringPrefs.keySet() ) {
				editor.putString(key, defaultStringPrefs.get(key));
			}
			for ( String key : defaultFloatPrefs.keySet() ) {
				editor.putFloat(key, defaultFloatPrefs.get(key));
			}
			for ( String key : defaultStringSetPrefs.keySet() ) {
				editor.putStringSet(key, defaultStringSetPrefs.get(key));
			}
			// commit writes synchronously. Its boolean result is not checked, so a failed write
			// does not stop the restore.
			editor.commit();
			
			publishProgress(part[0]++, 100);
			
			
			// whizlib preferences
			SharedPreferences whizlibPreferences = context.getSharedPreferences(
				"whizlib.preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor wEditor = whizlibPreferences.edit();
			for( String key : whizlibBooleanPrefs.keySet() ) {
				wEditor.putBoolean(key, whizlibBooleanPrefs.get(key));
			}
			for( String key : whizlibIntPrefs.keySet() ) {
				wEditor.putInt(key, whizlibIntPrefs.get(key));
			}
			for( String key : whizlibLongPrefs.keySet() ) {
				wEditor.putLong(key, whizlibLongPrefs.get(key));
			}
			for( String key : whizlibStringPrefs.keySet() ) {
				wEditor.putString(key, whizlibStringPrefs.get(key));
			}
			for ( String key : whizlibFloatPrefs.keySet() ) {
				wEditor.putFloat(key, whizlibFloatPrefs.get(key));
			}
			for( String key: whizlibStringSetPrefs.keySet()){
				wEditor.putStringSet(key, whizlibStringSetPrefs.get(key));
			}
			wEditor.commit();
			
			publishProgress(part[0]++, 100);
			
			
		} catch( Exception e ) {
			Log.e(TAG, "error restoring", e);
			throw e;
		}
	}
	
	/**
	 * Runs the whole backup on the calling thread. The instance collects everything in memory
	 * first, and only then is it written as one JSON document. The writer is flushed but not
	 * closed, so the caller still owns and must close the OutputStream. The writer encodes with
	 * the platform default charset.
	 */
	public static void backup(Context context, ConnectionSource cs, OutputStream os,
			OnProgressUpdateListener onProgressUpdateListener) throws IOException, SQLException {
		AppData data = new AppData();
		data.setOnProgressUpdateListener(onProgressUpdateListener);
		data.backup(context, cs);
		Gson gson = getGson();
		OutputStreamWriter writer = new OutputStreamWriter(os);
		// Serializes every non-static, non-transient field, so the typed preference maps and all
		// the lists go into the JSON together with the app name and version fields.
		gson.toJson(data, writer);
		try {
			writer.flush();
		} catch( IOException e ) {
			Log.e(TAG, "error in flushing output stream");
			throw e;
		}
	}
	
	/**
	 * Parses the whole stream into a new instance before touching the database. The reader uses
	 * the platform default charset, which must match the one the backup was written with.
	 */
	public static void restore(Context context, ConnectionSource cs, User user, InputStream is,
			OnProgressUpdateListener onProgressUpdateListener) throws IOException, SQLException {
		try {
			Gson gson = getGson();
			JsonReader reader = new JsonReader(new InputStreamReader(is));
			
			// Gson runs the implicit no-arg constructor and then sets only the fields present in
			// the JSON. Any field missing from it keeps its initial value: the preference maps
			// start empty and the lists start null.
			AppData data = gson.fromJson(reader, AppData.class);
			// Closing the JsonReader also closes the InputStreamReader and with it the caller's
			// InputStream, before any row is written.
			reader.close();
			data.setOnProgressUpdateListener(onProgressUpdateListener);
			data.restore(context, cs, user);
		} catch( Exception e ) {
			// Parse failures from Gson are unchecked exceptions. They are logged here and rethrown
			// unchanged, as are the SQL errors from the instance restore.
			Log.e(TAG, "error in restoring data", e);
			throw e;
		}
	}
	
	public OnProgressUpdateListener getOnProgressUpdateListener() {
		return onProgressUpdateListener;
	}
	
	/**
	 * The static backup and restore set this themselves right after creating their instance.
	 * Calling the private instance methods without it just skips progress reports.
	 */
	public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
		this.onProgressUpdateListener = onProgressUpdateListener;
	}
	
}
