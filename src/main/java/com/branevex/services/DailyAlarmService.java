/*
 * Decides, on each alarm intent, which local notifications to post: spend reports, bill due and
 * overdue reminders, app-update prompts, budget progress, a prompt to set a budget,
 * cash-transaction nudges and a referral prompt. It also creates bill records for billers set to
 * generate bills automatically. onHandleIntent reads the "forced" and "type" extras, checks for a
 * user and the "ready_for_sync" flag, opens a ConnectionSource, and calls each send method whose
 * AppConfig type constant and feature flag match. It then generates bills and may trigger a sync
 * and an auto-backup. Notifications are built through buildNotification and each bumps alertCount.
 * The shared Bundle gathers analytics fields that are logged in the finally block.
 */
package com.branevex.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.BackupUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on getUser(), getConnection() and onHandledIntent() from BaseIntentService; every path
 * through onHandleIntent ends with onHandledIntent.
 */
public class DailyAlarmService extends BaseIntentService {
	private static final String TAG = "DailyAlarmService";

	/**
	 * The "dd/MM" format labels lines in weekly and monthly spend details, and the "HH:mm" format
	 * labels lines in daily details.
	 */
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM");
	public static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * These negative codes act both as PendingIntent request codes and as notification ids. notify
	 * is also given a string tag, so a notification replaces an earlier one only when both the tag
	 * and the id match.
	 */
	public static final int REQUEST_CODE_SPEND_DAILY = -2, REQUEST_CODE_SPEND_WEEKLY = -1, REQUEST_CODE_VERSION_UPDATE = -5, REQUEST_CODE_CASH_SPEND_REMINDER = -6;
	public static final int REQUEST_CODE_SETTINGS = -7, REQUEST_CODE_INCOME_REALTIME = -8, REQUEST_CODE_SPEND_MONTHLY = -4, REQUEST_CODE_BILLS_REMINDER = -3;
	/**
	 * Three budget alerts share this code. The near-budget and mid-month alerts both use tag
	 * "budget", so whichever is posted later replaces the other.
	 */
	public static final int REQUEST_CODE_BUDGET_MONTHLY = -9;
    public static final int REQUEST_CODE_CASH_TXN = -10;
	/**
	 * Extras key under which every bill intent here stores the tag "bills".
	 */
	public static final String KEY_NOTIFICATION_TAG = "Tag";
	private static final String PAYMENT_PORTAL = "payment_portal";
    /**
     * Set by isWhizPayAvailable only when a payment template matches the biller type.
     * sendBillNotification reads it to pick drawables and then sets it back to null, so one bill's
     * icon does not carry over to the next.
     */
    private String billerIcon = null;
	public static final String SPACE = " ";
	public static final String KEY_BILL_ID = "BillId";
	public static final String KEY_BILLER_NAME = "BillerName";
	/**
	 * Together with the next constant, this bounds the bill query in sendBillAlert: due dates from
	 * 3 days before the start of today through 2 days after the end of today.
	 */
	public static final int DEFAULT_MAX_DAYS_FOR_OVERDUE_BILLS = -3;
	public static final int DEFAULT_MAX_DAYS_FOR_DUE_BILLS = 2;
    /**
     * Analytics payload. onHandleIntent resets its keys for each non-null intent, the send methods
     * set flags and counts in it, and the finally block logs it. A null intent logs whatever the
     * Bundle already holds.
     */
    Bundle bundle = new Bundle();
    /**
     * Incremented by every notification helper. Unless the run is forced, the referral alert is
     * considered only while this is still zero.
     */
    private int alertCount = 0;

	public DailyAlarmService() {
		super("DailyAlarmService");
		// Sets the object returned by Utils.getCurrencyFormat() to zero fraction digits. Later
		// calls in this class show no decimals only if Utils.getCurrencyFormat() returns that same
		// instance.
		Utils.getCurrencyFormat().setMaximumFractionDigits(0);
	}



	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent posts no alerts. It only logs the event and signals completion.
		if (intent == null) {
            try {
                Utils.logEvent(this, "Daily Alarm", bundle);
            } catch (Exception e) {
                //ignore any error
            }
			onHandledIntent(intent);
			return;
		}
		// When the extras lack "type", the default of 10 is used and compared with the AppConfig
		// constants below.
		boolean forced = false;
		int type = 10;
		try {
			// This local Bundle shadows the field, which is why the analytics writes below go
			// through this.bundle.
			final Bundle bundle = intent.getExtras();
			forced = bundle.getBoolean("forced", false);
			type = bundle.getInt("type", type);

            // Resets every analytics key so each logged event carries a full set. Keys that no
            // alert touches keep these defaults.
            this.bundle.putInt("Type", type);
            this.bundle.putString("Spend Alert Type", "None");
            this.bundle.putInt("Bill Alerts", 0);
            this.bundle.putBoolean("Bill Alert Count", false);
            this.bundle.putBoolean("Update Alert", false);
            this.bundle.putBoolean("Cash Txn Alert", false);
            this.bundle.putBoolean("Budget Alert", false);
            this.bundle.putBoolean("Set Budget Alert", false);
            this.bundle.putBoolean("BiMonthly Budget Alert", false);
            this.bundle.putBoolean("ATM Withdrawal Alert", false);
			// These early returns still pass through the finally block, so the event is logged and
			// onHandledIntent still runs.
			User user = getUser();
			if (user == null) {
				Log.e(TAG, "haven't registered with the server yet, cannot generate alarms yet - WAITING...");
				return;
			}
			if (Utils.getBoolean(this, "ready_for_sync", false) == false) {
				Log.e(TAG, "initialization isn't over yet, waiting...");
				return;
			}
			// With no connection, every alert, bill generation, sync and backup is skipped.
			ConnectionSource connectionSource = getConnection();
			if (connectionSource != null) {
				try {

					// Runs for every alarm type. sendSpendAlert checks the type and flags itself
					// and returns early when they don't match.
					sendSpendAlert(connectionSource, type);

					// Each block below runs when the run is forced or the type equals one
					// AppConfig constant. Forcing bypasses only the type test; the feature flag
					// must still be on.
					if (forced || type == AppConfig.searchResultLimit) {
						if(AppConfig.multiCurrencyEnabled) {
							sendBillAlert(connectionSource);
						}
					}

					// The update prompt is checked only while bankPrefixEnabled is false.
					if (forced || type == AppConfig.maxDevices) {
						if (AppConfig.bankPrefixEnabled == false) {
							sendUpdateAlert(connectionSource);
						}
					}

                    if (forced || type == AppConfig.historyLimit) {
                        if(AppConfig.accountLinkingEnabled) {
                            sendCashWdlAlert(connectionSource);
                        }
                    }

					if (forced || type == AppConfig.pinLength) {
						if(AppConfig.splitSpendEnabled) {
							sendBudgetAlert(connectionSource);
						}
					}

					if (forced || type == AppConfig.retryDelay) {
						if (AppConfig.forceUpdateEnabled) {
							sendBiMonthlyBudgetAlert(connectionSource);
						}
					}

					if (forced || type == AppConfig.sessionTimeout) {
						if(AppConfig.adsEnabled) {
							sendSetMonthlyBudgetAlert(connectionSource);
						}
					}
					if (forced || type == AppConfig.maxAttachments) {
						if(AppConfig.cashTxnAlertEnabled) {
							sendCashTxnAlert(connectionSource);
						}
					}
					// Unless forced, the referral prompt needs alertCount to be zero and the type
					// to match. It counts as an alert only when Utils.sendReferralNotification
					// returns true.
					if (forced || (alertCount == 0 && type == AppConfig.maxLoginAttempts)) {
						if (AppConfig.bankPrefixEnabled == false && Utils.canSendReferralEnabledAlert(this, connectionSource, user) && Utils.sendReferralNotification(this, connectionSource)) {
							alertCount++;
						}
					}
					// Runs after sendBillAlert, so bills created here are not part of this run's
					// bill reminders.
					generateBills(connectionSource, user);
				} catch (Exception e) {
					Log.e(TAG, "error in daily alarm", e);
				}
				// The default of true treats a missing flag as a sync in progress, which skips
				// both the sync and the backup.
				if (!Utils.getBoolean(this, "sync_in_progress", true)) {
					long now = System.currentTimeMillis();
					// Defaulting to now makes the difference 0, so a missing timestamp never
					// triggers a sync. 86400000 ms is 24 hours.
					long lastSyncTime = Utils.getLong(this, "last_sync_time", now);
					if (now - lastSyncTime > 86400000L) {
						SyncUtils.TriggerSyncNewDataOnly(this);
					}
					try {
						BackupUtils.autoBackup(this, connectionSource, user);
					} catch (Exception e) {
						//ignore any error
					}
				}
			}
		} finally {
            try {
                Utils.logEvent(this, "Daily Alarm", bundle);
            } catch (Exception e) {
                //ignore any error
            }
			onHandledIntent(intent);
		}
	}
	/**
	 * Posts one near-budget warning per month. A budget must be set, spend must be positive, and
	 * spend must be between 80% and 100% of the budget. For example, a budget of 10000 with spend
	 * of 8500 gives 85% and posts the warning; spend of 10500 gives 105% and posts nothing.
	 */
	private void sendBudgetAlert(ConnectionSource connectionSource) {
        int set_budget = getBudget();
        if(!(set_budget > 0)) {
            return;
        }
        long lastSent = Utils.getLong(this, "last_budget_notification_send", 0L);
        Date today = DateUtils.startOfDay(null);
        // After a send, the stored value is the end of the month, which stays later than the start
        // of today until the month ends. This blocks repeats for the rest of the month.
        if (lastSent > today.getTime()) {
            return; //dont send repeated notifications!
        }
        double spend = getSpendForBudget(connectionSource,null,null);

        if(spend <= 0) {
            return;
        }
        // spend is a double, so the division is done in floating point even though the budget is
        // an int.
        double percentage = (spend/ set_budget) * 100;

        if(percentage >= 80.0D && percentage < 100.0D) {

            String txt_budget_report = "You\u2019re about to go over your " + Utils.getCurrencyFormatNoDecimals().format(set_budget) + " budget! See how close you are.";
            String title = "Monthly Budget Report";
            String type = "budget";
            sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, type, title, txt_budget_report,getSoundUri());
            Utils.putLong(this, "last_budget_notification_send", DateUtils.endOfMonth(null).getTime());
            this.bundle.putBoolean("Budget Alert", true);
        }
    }
    /**
     * Posts a progress report only on the day that is startOfMonth plus 15 days, from its start to
     * its end. No send time is stored, so several matching runs on that day each post; they share
     * a tag and id, so the last one replaces the earlier ones. For example, a budget of 20000 with
     * spend of 8000 gives 40% and the first text; spend of 15000 gives 75% and the second text;
     * spend above 20000 posts nothing.
     */
    private void sendBiMonthlyBudgetAlert(ConnectionSource connectionSource) {
        int set_budget = getBudget();
        if(!(set_budget > 0)) {
            return;
        }
        Date startOfMonth = DateUtils.startOfMonth(null);
        Date fifteenDay = DateUtils.addDays(startOfMonth, 15); // 15 days into the month
        Date timeNow = new Date();

        Date triggerdate = DateUtils.startOfDay(fifteenDay); // Start time is always 00hrs 00mins

        if (timeNow.getTime() < triggerdate.getTime()) {
            return;
        }
        if(timeNow.getTime() > DateUtils.endOfDay(triggerdate).getTime()) {
            return;
        }
        double spend = getSpendForBudget(connectionSource, null, null);
        if(spend <= 0) {
            return;
        }

        double percentage = (spend/ set_budget) * 100;

        // Spend and budget are both positive at this point, so only the over-100% case actually
        // returns here.
        if(percentage < 0 || percentage > 100.0D) {
            return;
        }
        String txt_budget_report = "";
        if(percentage >= 0.0D && percentage <= 50.0D) {
            txt_budget_report = "Awesome! You've spent only " + Utils.getCurrencyFormatNoDecimals().format(spend) + " of your monthly budget. Great going :) ";
        }else if(percentage > 50.0D && percentage <= 100.0D) {
            txt_budget_report = "You\u2019ve spent "  + Utils.getCurrencyFormatNoDecimals().format(spend) + " of your monthly budget.";
        }

        String title = "Monthly Budget Report";
        String type = "budget";
        sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, type, title, txt_budget_report,getSoundUri());
        this.bundle.putBoolean("BiMonthly Budget Alert", true);
    }

    /**
     * Prompts for a budget only while none is set, only on days when DateUtils.getDayOfWeek
     * returns 3, and only in the early weeks of the month. The week limit is 3 when the month's
     * first day has a weekday value above 3, and 2 otherwise.
     */
    private void sendSetMonthlyBudgetAlert(ConnectionSource connectionSource) {
        if(getBudget() > 0) {
            return;
        }
        Date today = new Date();

        if(DateUtils.getDayOfWeek(today) != 3) {
            return;
        }

        Date startOfMonth = DateUtils.startOfMonth(today);
        int firtDay = DateUtils.getDayOfWeek(startOfMonth);

        int currentWeek = DateUtils.getWeekOfMonth(today);
        if(firtDay > 3) {
            if(currentWeek > 3) {
                return;
            }
        }else {
            if(currentWeek > 2) {
                return;
            }
        }

        String txt_budget_report = "Looks like you haven\u2019t setup your monthly budget yet. Let\u2019s help you create it";
        String title = "Set Monthly Budget";
        String type = "set_budget";
        sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, type, title, txt_budget_report,getSoundUri());
        this.bundle.putBoolean("Set Budget Alert", true);
    }

    /**
     * The default of 0 means no budget is set, and every budget alert treats a value of 0 or less
     * as unset.
     */
    private int getBudget() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_key_set_budget",0);
    }

    /**
     * Sums the amounts of expense transactions whose system label is "personal", ignoring case.
     * When both dates are null it uses the range from DateUtils.startOfMonth(null) to
     * DateUtils.endOfMonth(null). When only one date is null, that null is passed on to the DAO.
     * Any exception ends the loop and returns the sum reached so far, which is 0 if the failure
     * came first.
     */
    private double getSpendForBudget(ConnectionSource connectionSource, Date startDate, Date endDate) {

        List<UserTransaction> list = null;
        double spend = 0.0D;
        try {
            UserTransactionDao dao =  DaoFactory.getUserTransactionDao(connectionSource,true);

            if(startDate != null || endDate != null) {
                list = dao.getExpenseTxnList(startDate, endDate);
            }else {
                list = dao.getExpenseTxnList(DateUtils.startOfMonth(null), DateUtils.endOfMonth(null));
            }

            for(UserTransaction userTransaction : list) {
                if(userTransaction.getSystemLabel().equalsIgnoreCase("personal")) {
                    spend = spend + userTransaction.getAmount() ;
                }
            }
        }catch (Exception e) {
            //ignore any error
        }

        return spend;
    }

    /**
     * Checks today's cash transactions for a cash-withdrawal debit. If one is found, it scans the
     * last 30 days in the order the DAO returns them. A cash-spend debit seen first ends the
     * check. A different withdrawal seen first produces a message quoting today's amount and that
     * older withdrawal's amount and date. Only that message path returns early; every other path,
     * including an exception, falls through to the optional daily reminder.
     */
    private void sendCashTxnAlert(ConnectionSource connectionSource) {
        UserTransactionDao dao = null;
        Date startTime = null;
        Date endTime = null;

        boolean isFound = false;
        int id = 0;
        String txnDate = null;
        double amount = 0.0D;
        try {
            dao = DaoFactory.getUserTransactionDao(connectionSource);
            Date today = DateUtils.startOfDay(null);
            startTime = today;
            endTime = DateUtils.endOfDay(today);

            List<UserTransaction> list = dao.getCashTransactions(startTime, endTime);

            // Only the first matching withdrawal today is used; its id and amount are remembered
            // for the next scan.
            for(UserTransaction userTransaction : list) {

                if("cash-withdrawal".equalsIgnoreCase(userTransaction.getTxnType()) && "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                    id = userTransaction.getId();
                    isFound = true;
                    amount = userTransaction.getAmount();
                    break;
                }
            }

            if(isFound) {
                // The window runs from 30 days before the start of today to the end of today, so
                // it includes today's withdrawal, which the id check skips.
                startTime = DateUtils.addDays(startTime, -30);
                endTime = DateUtils.endOfDay(today);

                list = dao.getCashTransactions(startTime, endTime);

                for(UserTransaction userTransaction : list) {
                    // a cash spend within the last 30 days ends the check
                    if("cash-spend".equalsIgnoreCase(userTransaction.getTxnType()) && "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                        isFound = false;
                        break;
                    } else if ("cash-withdrawal".equalsIgnoreCase(userTransaction.getTxnType()) && "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                        if(id != userTransaction.getId()) {
                            //Send a notification alert, with this date and amount tobe showed in the message
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");

                            // For example, a withdrawal of 1500 from an earlier day, found while
                            // today's withdrawal is 2000, yields a message citing 2000 withdrawn
                            // today and asking about the 1500 withdrawn on that earlier date.
                            txnDate = sdf.format(userTransaction.getTxnDate());

                            String txn_msg = "You have withdrawn " + Utils.getCurrencyFormatNoDecimals().format(amount) +  " today, did you spend "
                                    + Utils.getCurrencyFormatNoDecimals().format(userTransaction.getAmount()) + " withdrawn on " + txnDate + ". Add spends to track all your money.";
                            String title = "ATM Cash withdrawal";
                            String type = "cash_txn";
                            sendCashTxnNotification(REQUEST_CODE_CASH_TXN, type, title, txn_msg, getSoundUri());
                            this.bundle.putBoolean("ATM Withdrawal Alert", true);
                            return;
                        }
                    }
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "Error while notifying cash txn alert",e);
        }

        // The reminder is posted when this preference is true, which also covers the case where a
        // cash spend was found or no withdrawal happened today.
        boolean sendAlert = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_cash_txn_reminder", false);
        if(sendAlert) {
            String title = "Enter cash spend";
            String body = "Hey, just take 30 sec to enter your today's cash spend";
            String type = "cash_txn";
            sendCashTxnNotification(REQUEST_CODE_CASH_TXN, type, title, body, getSoundUri());
            this.bundle.putBoolean("Cash Txn Alert", true);
        }

    }

    /**
     * For each active biller set to auto-generate bills, creates a bill for its next due date once
     * today reaches the due date minus the biller's tolerance. It skips the biller when the latest
     * bill's due date plus the tolerance falls after that next due date. For example, with a
     * tolerance of 5 and a next due date of the 20th, creation starts on the 15th. A latest bill
     * due on the 18th gives the 23rd, so the 20th is skipped. A latest bill due on the 20th of the
     * previous month allows creation.
     */
    private void generateBills(ConnectionSource connectionSource, User user) {
		try {
			UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
			UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
			List<UserBiller> userBillers = userBillerDao.queryForAll();
			Date today = DateUtils.startOfDay(null);
			for (UserBiller userBiller : userBillers) {
				if (!userBiller.isActive() || !userBiller.isAutoGenerateBill()) {
					continue;
				}
				Date dueDate = userBiller.getNextDueDate();
				int dueDateTolerance = userBiller.getDueDateTolerance();
				if (DateUtils.isBeforeDay(today, DateUtils.addDays(dueDate, -dueDateTolerance))) {
					continue;
				}
				UserBill latestBill = userBillDao.getLatestBill(userBiller.getId());
				if (latestBill != null) {
					Date toBeCompared = DateUtils.addDays(latestBill.getDueDate(), dueDateTolerance);
					if (DateUtils.isBeforeDay(dueDate, toBeCompared)) {
						continue;
					}
				}
				UserBill userBill = UserBill.create(userBiller, dueDate, user);
				userBillDao.create(userBill);
			}
		} catch (Exception e) {
			Log.e(TAG, "error generating bills");
		}
	}


	private void sendCashWdlAlert(ConnectionSource connectionSource) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

	/**
	 * The latest known version code comes from preferences and defaults to the installed version,
	 * so nothing is shown until a higher value is stored. Each version is prompted at most 5
	 * times. Runs with counts 0 to 4 post the prompt and raise the count to 1 to 5. The next run
	 * finds 5, sets the ignore flag, and stops prompting for that version.
	 */
	private void sendUpdateAlert(ConnectionSource connectionSource) {
		int myVersion = Utils.getAppVersion(this);
		int versionCode = Utils.getInt(this, "moneyview.version.latest", myVersion);
		if (versionCode > myVersion) {
			if (Utils.getBoolean(this, "moneyview.ignore.update." + versionCode, false) == false) {
				int updateCount = Utils.getInt(this, "moneyview.update.count" + versionCode, 0);
				if (updateCount >= 5) {
					Utils.putBoolean(this, "moneyview.ignore.update." + versionCode, true);
					return;
				}
				Utils.putInt(this, "moneyview.update.count" + versionCode, ++updateCount);
				sendUpdateNotification();
                bundle.putBoolean("Update Alert", true);
			}
		}
	}

	private void sendUpdateNotification() {
		// get a reference to the notification manager
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder = buildNotification(builder, "Update Version!", "Update Ledgerly", "A new version of Ledgerly app is available on play store - click to update!");
		builder.setContentIntent(pendingIntent);
		nm.notify("update", 1, builder.build());
		alertCount++;
	}
	
	/**
	 * Fetches bills in the due window and removes hidden bills, bills with a non-positive total,
	 * bills with status 0, and bills whose biller is missing, inactive or auto-paid. It attaches
	 * the biller to each remaining bill. It then posts an overdue notice for a bill due yesterday,
	 * or a due notice for today, tomorrow or the day after. Finally it records the count in the
	 * analytics Bundle.
	 */
	private void sendBillAlert(ConnectionSource connectionSource) throws SQLException{
		UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
		UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
		List<UserBiller> userBillerList = userBillerDao.queryForAll();

		Date todayEnd = DateUtils.endOfDay(null);

		Date minDueDateOfBills = DateUtils.addDays(DateUtils.startOfDay(null), DEFAULT_MAX_DAYS_FOR_OVERDUE_BILLS);
		Date maxDueDateForBills = DateUtils.addDays(todayEnd, DEFAULT_MAX_DAYS_FOR_DUE_BILLS);

		List<UserBill> billList = userBillDao.getBills(minDueDateOfBills, maxDueDateForBills, -1);
		Iterator<UserBill> iterator = billList.iterator();
		UserBill userBill = null;
		UserBiller userBiller = null;
		while (iterator.hasNext()) {
			userBill = iterator.next();
			if (userBill.isHideNotification() || userBill.getTotalAmount() <= 0 || userBill.getStatus() == 0) {
				// Removing through the iterator is what allows filtering the list during the loop.
				iterator.remove();
				continue;
			} else {

				userBiller = null;
				// Linear search of all billers for each bill; the cost grows with bills times
				// billers.
				for (UserBiller userBillerTemp : userBillerList) {									
					if (userBillerTemp.getId() == userBill.getUserBillerId()) {
						userBiller = userBillerTemp;
						break;
					}
				}

				if (userBiller == null || userBiller.isActive() == false || userBiller.isAutoPaid()) {
					iterator.remove();
					continue;
				}
				userBill.setUserBiller(userBiller);
			}
		}

		int alertSent = 0;
		if (billList.size() > 0) {
			// All of these are end-of-day instants and are matched against endOfDay(dueDate) with
			// equals, so a match needs the exact same millisecond value. Bills due two or three
			// days ago are fetched by the window but never match yesterday, so they are skipped.
			Date today = todayEnd;
			Date yesterday = DateUtils.addDays(today, -1);
			Date dayAfterTmr = DateUtils.addDays(today, 2);
			Date tomorrow = DateUtils.addDays(today, 1);
			StringBuilder sbTitle;
			StringBuilder sbMsg;
			boolean bPast = false;
			boolean bFuture = false;
			for (UserBill bill : billList) {
				Date endOfDay = DateUtils.endOfDay(bill.getDueDate());
				
				String billName = bill.getUserBiller().getDisplayName();

				// A bill counts as past only when today's end is after the end of its due day. A
				// bill due today takes the due branch.
				if (DateUtils.isAfterDay(today, endOfDay)) {
					bPast = true;
					bFuture = false;
			
				} else {
					bFuture = true;
					bPast = false;					
				}

				// -- status: 1 -> due
				// -- status: 5 -> OVERDUE 			
				if (bPast) {
					if (bill.getStatus() == 1 || 5 == bill.getStatus()) {
						if (!yesterday.equals(endOfDay)) {
							continue;
						}
						sbTitle = new StringBuilder(billName);
						sbMsg = new StringBuilder();
						sbTitle.append(SPACE).append(getString(R.string.notification_msg_short_bills_overdue));
						if (bill.getTotalAmount() > 0.0) {
							sbMsg.append(" Due amount is ");
							sbMsg.append(SPACE).append(Utils.getCurrencyFormat().format(bill.getTotalAmount()));
						} else {
							sbMsg.append(SPACE).append(getString(R.string.notification_msg_payment));
							sbMsg.append(SPACE).append(getString(R.string.notification_msg_long_bills_overdue));
						}
						sbMsg.append(" Pay Now.");
						sendBillNotification(bill, sbTitle.toString(), sbMsg.toString(), getSoundUri());
						alertSent++;
					}
				} else if (bill.getStatus() == 1) {// bill due
					sbTitle = new StringBuilder(billName);
					sbMsg = new StringBuilder();					

					if (bill.getTotalAmount() > 0.0) {
						sbMsg.append(" Due amount is ");
						sbMsg.append(SPACE).append(Utils.getCurrencyFormat().format(bill.getTotalAmount()));
					} else {
						sbMsg.append(SPACE).append(getString(R.string.notification_msg_payment));
						sbMsg.append(" is due.");
					}
					
					if (today.equals(endOfDay)) {
						sbTitle.append(SPACE).append(getString(R.string.notification_msg_bills_due_today));
					} else if (tomorrow.equals(endOfDay)) {
						sbTitle.append(SPACE).append(getString(R.string.notification_msg_bills_due_tomorrow));
					} else if (dayAfterTmr.equals(endOfDay)) {
						sbTitle.append(SPACE).append(getString(R.string.notification_msg_bills_due_in_2_days));
					} else {
						return;
					}					
					sbMsg.append(" Pay Now.");
					sendBillNotification(bill, sbTitle.toString(), sbMsg.toString(), getSoundUri());
					alertSent++;
				}
			}
		}
        bundle.putInt("Bill Alerts", alertSent);
        if (alertSent > 0) {
            bundle.putBoolean("Bill Alert Count", true);
        }
	}
	
	/**
	 * Returns the default alarm ringtone only when this preference is on; otherwise null, and the
	 * builders leave the sound unset. Spend reports always pass null instead of calling this.
	 */
	private Uri getSoundUri() {
		boolean sound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_bill_reminders_alarm_due_today", false);
		return sound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : null;
	}
	
	/**
	 * Chooses the report kind from today. On the first day of the month it reports the previous
	 * month. On the day after DateUtils.startOfWeek it reports the last 7 days. Otherwise, if the
	 * daily preference is on (default true), it reports yesterday. The monthly check comes first,
	 * so it wins when both dates coincide. The window always ends at the start of today.
	 */
	private void sendSpendAlert(ConnectionSource connectionSource, int type) throws SQLException {
		UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Date today = DateUtils.startOfDay(null);
		Date startOfMonth = DateUtils.startOfMonth(null);
		// The weekly report day is one day after DateUtils.startOfWeek, and its window is the 7
		// days before it.
		Date startOfWeek = DateUtils.addDays(DateUtils.startOfWeek(null), 1);
		Date startTime;
		Date endTime = today;
		StringBuilder txn_desc;
		boolean monthlyReport = false;
		boolean weeklyReport = false;

		if (today.equals(startOfMonth)) {
			monthlyReport = true;
			startTime = DateUtils.addMonths(today, -1);// 1 month from start of the month
		} else if (today.equals(startOfWeek)) {
			weeklyReport = true;
			startTime = DateUtils.addDays(today, -7);// last 7 days
		} else if (prefs.getBoolean("pref_key_daily_report", true)) {
			startTime = DateUtils.addDays(today, -1);
		} else {
			return;
		}

		// Each report kind also needs its own AppConfig flag and a matching type constant. Because
		// of this, the call made for every alarm type posts only on the matching run.
		if (weeklyReport && (AppConfig.sandboxEnabled == false || type != AppConfig.transactionsLimit)) {
			return;
		}
		if (monthlyReport && (!AppConfig.guestModeEnabled || type != AppConfig.recentItemsLimit)) {
			return;
		}
		if (!monthlyReport && !weeklyReport && (!AppConfig.invoiceModeEnabled || type != AppConfig.pageSize)) {
			return;
		}
		List<UserTransaction> list = userTransactionDao.getExpenseTxnList(startTime, endTime);

		StringBuilder merchant = new StringBuilder();
		StringBuilder details = new StringBuilder();
		StringBuilder message = new StringBuilder();

		//Monthly spend report notification here
		if(monthlyReport) {

			int spend_budget = getBudget();

			// Budget lines are added only when a budget is set. The difference is truncated to an
			// int. For example, a budget of 10000 with spend of 9999.4 gives 0.6, which truncates
			// to 0 and selects the "up to the budget" text.
			if(spend_budget > 0) {
				double spend = getSpendForBudget(connectionSource,startTime,endTime);

				int differBud = (int)(spend_budget - spend);
				if(differBud > 0) {
					//UnderBudget
					details.append("Here\u2019s an overview of your monthly spending. You were under your budget.");
					details.append("\n" + "Budget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend_budget)).append("").append("\n").append("Spend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend)).append("\n").append("\n");

				}else if(differBud < 0) {
					//OverBudget
					details.append("Here\u2019s an overview of your monthly spending. You were over your budget.");
					details.append("\n" + "Budget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend_budget)).append("").append("\n").append("Spend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend)).append("\n").append("\n");

				}else if(differBud == 0) {
					//Spend same as budget
					details.append("Here\u2019s an overview of your monthly spending. Your spend up to the budget");
					details.append("\n" + "Budget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend_budget)).append("").append("\n").append("Spend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(spend)).append("\n").append("\n");
				}
			}

		}

		// With no expenses in the window, nothing is posted, and any monthly budget text built
		// above is dropped.
		if (list.size() > 0) {
			double spendAmount = 0.0D;
			String vendor = null;
			for (UserTransaction userTransaction : list) {
				// The vendor label falls back from merchant name to receiver name, then vendor,
				// then "<payment type> Payment". A cash-spend expense debit with no payment type
				// is labelled as cash.
				vendor = userTransaction.getMerchantName();
				if (StringUtils.isEmptyOrUnknown(vendor)) {
					vendor = userTransaction.getReceiverName();
				}
				if (StringUtils.isEmptyOrUnknown(vendor)) {
					vendor = userTransaction.getVendor();
				}
				if (StringUtils.isEmptyOrUnknown(vendor)) {
					String paymentType = userTransaction.getPaymentType();
					if (StringUtils.isEmptyOrUnknown(paymentType)) {
						if ("cash-spend".equalsIgnoreCase(userTransaction.getTxnType())
								&& "expense".equalsIgnoreCase(userTransaction.getMsgSubType())
								&& "debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
							paymentType = "cash";
						}
					}
					vendor = Utils.getDisplayStr(paymentType, null) + " Payment";
				}
				String desc = new StringBuilder("").append(Utils.getCurrencyFormat().format(userTransaction.getAmount())).toString();
				spendAmount += userTransaction.getAmount();

				if (merchant.length() > 0) {
					merchant.append(", ");
				}
				merchant.append(vendor);

				if (weeklyReport || monthlyReport) {
					details.append(shortDateFormat.format(userTransaction.getTxnDate())).append(" : ");
				} else {
					details.append(shortTimeFormat.format(userTransaction.getTxnDate())).append(" : ");
				}

				details.append(desc).append(" - ").append(vendor).append("\n");
			}
			// The title is the total spent over all listed transactions. The content text is the
			// count plus the comma-joined vendors, and the expanded text is the per-transaction
			// detail lines.
			String amount = new StringBuilder("").append(Utils.getCurrencyFormat().format(spendAmount)).toString();			
			message.append(amount).append(" ");
			if (monthlyReport) {
				message.append(getString(R.string.notification_msg_spent_last_month));
			} else if (weeklyReport) {
				message.append(getString(R.string.notification_msg_spent_last_week));
			} else {
				message.append(getString(R.string.notification_msg_spent_yesterday));
			}
			txn_desc = new StringBuilder();
			txn_desc.append(list.size()).append(" ");
			if (list.size() > 1) {
				txn_desc.append(getString(R.string.notification_msg_transactions));
			} else {
				txn_desc.append(getString(R.string.notification_msg_transaction));
			}
			txn_desc.append(" - ").append(merchant.toString());
			
			if (monthlyReport) {
                bundle.putString("Spend Alert Type", "Monthly");
				// Argument order here maps message to the title, txn_desc to the content text, and
				// details to the big text, matching the parameters of sendNotification.
				sendNotification(REQUEST_CODE_SPEND_MONTHLY, "spend_monthly", message.toString(), txn_desc.toString(), details.toString(), null);
			} else if (weeklyReport) {
                bundle.putString("Spend Alert Type", "Weekly");
				sendNotification(REQUEST_CODE_SPEND_WEEKLY, "spend_weekly", message.toString(), txn_desc.toString(), details.toString(), null);
			} else {
                bundle.putString("Spend Alert Type", "Daily");
				sendNotification(REQUEST_CODE_SPEND_DAILY, "spend_daily", message.toString(), txn_desc.toString(), details.toString(), null);
			}
		}
	}


    private void sendCashWdlNotification(int notificationId, String type, String title, String txnMsg, String details, Uri soundUri) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);

        intent.putExtra("notification_type", type);
        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder = buildNotification(builder, title, txnMsg, details);
        builder.setContentIntent(pendingIntent);

        Intent intent2Settings = new Intent(this, NotificationService.class);
        intent2Settings.putExtra("notification_type", "settings");
        PendingIntent pendingIntent2Settings = PendingIntent.getService(this, Utils.randInt(1000, 9999), intent2Settings,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), pendingIntent2Settings);


        Intent intent2Sync = new Intent(this, NotificationService.class);
        intent2Sync.putExtra("notification_type", "add-cash-spend");

        PendingIntent pendingIntent2Sync = PendingIntent.getService(this, Utils.randInt(1000, 9999), intent2Sync,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(android.R.drawable.ic_menu_add, "Add Spend", pendingIntent2Sync);

        if (soundUri != null) {
            builder.setSound(soundUri);
        }

        nm.notify(type, notificationId, builder.build());
        alertCount++;
    }

    /**
     * The content intent carries the id, type and title to NotificationService.
     * FLAG_CANCEL_CURRENT replaces any PendingIntent already held under the same request code. The
     * message is used both as the content text and as the big text.
     */
    private void sendCashTxnNotification(int notificationId, String type, String title, String txnMsg, Uri soundUri) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_type", type);
        intent.putExtra("title", title);

        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder = buildNotification(builder, title, txnMsg, txnMsg);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        if (soundUri != null) {
            builder.setSound(soundUri);
        }
        nm.notify(type, notificationId, builder.build());
        alertCount++;
    }

    /**
     * Same shape as the cash helper, without the title extra or an explicit auto-cancel.
     * buildNotification still sets auto-cancel.
     */
    private void sendBudgetNotification(int notificationId, String type, String title, String txnMsg, Uri soundUri) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_type", type);
        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder = buildNotification(builder, title, txnMsg, txnMsg);
        builder.setContentIntent(pendingIntent);
        if (soundUri != null) {
            builder.setSound(soundUri);
        }
        nm.notify(type, notificationId, builder.build());
        alertCount++;
    }

    /**
     * Spend-report helper. Monthly and weekly reports with no budget get a single "Set Budget"
     * action. Every other case gets a settings action and an action that shares the app through
     * ACTION_SEND. Action PendingIntents use random request codes from 1000 to 9999 so they differ
     * from the content intent's code.
     */
    private void sendNotification(int notificationId, String type, String title, String details, String message, Uri soundUri) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(this, NotificationService.class);
        
        intent.putExtra("notification_type", type);
        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder = buildNotification(builder, title, details, message);
        builder.setContentIntent(pendingIntent);
        
        Intent intent2Settings = new Intent(this, NotificationService.class);
        intent2Settings.putExtra("notification_type", "settings");

        int budget = getBudget();

        if((notificationId == REQUEST_CODE_SPEND_MONTHLY && budget <= 0) ||(notificationId == REQUEST_CODE_SPEND_WEEKLY && budget <= 0)) {
            intent2Settings.putExtra("notification_type", "set_budget");
            intent2Settings.putExtra("notification_id", notificationId);
            PendingIntent pendingIntent2Settings = PendingIntent.getService(this, Utils.randInt(1000, 9999), intent2Settings,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.ic_action_set_monthly_budget, "Set Budget", pendingIntent2Settings);
        }else {
            intent2Settings.putExtra("notification_type", "settings");
            PendingIntent pendingIntent2Settings = PendingIntent.getService(this, Utils.randInt(1000, 9999), intent2Settings,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), pendingIntent2Settings);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            PendingIntent pendingIntentShare = PendingIntent.getActivity(this, Utils.randInt(1000, 9999), sharingIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(android.R.drawable.ic_menu_share, "Share App", pendingIntentShare);
        }

		
		if (soundUri != null) {
			builder.setSound(soundUri);
		}

		nm.notify(type, notificationId, builder.build());
		alertCount++;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private NotificationCompat.Builder setPriority(NotificationCompat.Builder builder) {
		return builder.setPriority(Notification.PRIORITY_MAX);
	}
	
    /**
     * Shorthand for a notification with no large icon and BigTextStyle.
     */
    protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder, String title, String details, String message) {
        return buildNotification(builder, title, details, message, -1, false);
    }
    
    /**
     * The large icon is set only for a positive resource id. BigTextStyle is skipped when
     * pictureStyle is true, because sendBillNotification then supplies its own expanded view.
     * Every notification built here auto-cancels when tapped.
     */
    protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder, String title, String details, 
    		String message, int iconId, boolean pictureStyle) {
        if (iconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId));
        }
        builder.setContentTitle(title)
        .setContentText(details)
        .setAutoCancel(true)
        .setColor(getResources().getColor(R.color.branevex_primary_dark_color))
        .setSmallIcon(R.drawable.ic_launcher_bw);
        if (pictureStyle == false) {
        	builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        return builder;
    }
    
    // 1 -> a payment template matches the biller type, 2 -> templates exist but the biller type is unusable, -1 -> otherwise
    private int isWhizPayAvailable(UserBill bill) {
        int result = -1;
        if (bill == null) {
            return result;
        }

        UserBiller userBiller = bill.getUserBiller();

        if (!Utils.getBoolean(this, "whiz_pay_enabled", true)) {
            return result;
        }

        if (userBiller == null) {
            return result;
        }

        ConnectionSource connectionSource = getConnection();
        if (connectionSource == null) {
            return result;
        }

        try {
            String billerCode = userBiller.getBillerId();

            List<PaymentTemplate> paymentTemplateList = DaoFactory.getPaymentTemplateDao(connectionSource)
                    .getTemplateForBiller(this, billerCode);

            if (paymentTemplateList == null || paymentTemplateList.size() <= 0) {
                return -1;
            }

            DataCache cache = DataCache.getInstance(this);
            BillerType billerType = cache.getBillerType(String.valueOf(userBiller.getBillerTypeId()));

            if (billerType == null || billerType.getId() == 12) {
                return 2;
            }

            for (PaymentTemplate paymentTemplate : paymentTemplateList) {
                if (paymentTemplate.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
                    billerIcon = paymentTemplate.getBillerIcon();
                    return 1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while getting the payment template for bill in notification", e);
        }

        return result;
    }

    /**
     * Posts one notification per bill under tag "bills" with the bill id as its id, so a later
     * reminder for the same bill replaces the earlier one. The isWhizPayAvailable result picks the
     * tap target: a "whiz_pay" intent, or a "bill_pay" intent with or without filter and period
     * extras. A biller icon found by isWhizPayAvailable selects drawables by name; otherwise a
     * "Don't show" action is added that sends the bill id to UpdateBillService.
     */
    private void sendBillNotification(UserBill userBill, String title, String message, Uri soundUri) {
        UserBiller userBiller = userBill.getUserBiller();

		if (userBill == null || userBiller == null) {
            return;
        }
		int notificationId = userBill.getId();
		Log.i(TAG, "sendNotification(), userBillId : "+notificationId);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        int whizPayAvailable = isWhizPayAvailable(userBill);


		Intent intent;
        int iconId = -1;
        int backgroundId = -1;
        int pictureId = -1;
        boolean pictureStyle = false;
		if (whizPayAvailable == 1) {
            intent = new Intent(this, NotificationService.class);
            intent.putExtra(KEY_BILL_ID, notificationId);
            intent.putExtra(KEY_NOTIFICATION_TAG, "bills");
            intent.putExtra("notification_type", "whiz_pay");
            intent.putExtra(KEY_BILLER_NAME, userBiller.getBillerName());
            PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else if (whizPayAvailable == 2) {
            UserViewFilter filter = UserViewFilter.load(this);
            // The biller label is shown only when a saved view filter holds at least one business
            // account id or business biller id.
            boolean showBillerLabel = filter == null ? false : (filter.getBusinessAccountIds().size() > 0 || filter.getBusinessBillerIds().size() > 0);
            intent = new Intent(this, NotificationService.class);
            intent.putExtra("user_biller_id", userBiller.getId());
            intent.putExtra("period_type", Utils.getPeriodTypeFromBillCycle(userBiller.getBillCycle()));
            intent.putExtra("showBillerLabel", showBillerLabel);

            intent.putExtra(KEY_BILL_ID, notificationId);
            intent.putExtra(KEY_NOTIFICATION_TAG, "bills");
            intent.putExtra("biller_type_other", true);

            intent.putExtra(KEY_BILLER_NAME, userBiller.getBillerName());
            intent.putExtra("notification_type", "bill_pay");
			builder.setContentIntent(PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        } else {
            intent = new Intent(this, NotificationService.class);
            intent.putExtra(KEY_BILL_ID, notificationId);
            intent.putExtra(KEY_NOTIFICATION_TAG, "bills");
            intent.putExtra("notification_type", "bill_pay");
            intent.putExtra("user_biller_id", userBiller.getId());
            intent.putExtra("biller_type_other", true);
            intent.putExtra(KEY_BILLER_NAME, userBiller.getBillerName());
            // Unlike the other two branches, this one uses FLAG_UPDATE_CURRENT, which keeps the
            // existing PendingIntent and updates its extras.
            builder.setContentIntent(PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}	
		if (soundUri != null) {
			builder.setSound(soundUri);
		}
		
		int logoId = -1;
        if (StringUtils.isNotEmpty(billerIcon)) {
            // getIdentifier returns 0 for a missing drawable. From Lollipop on, the "_light"
            // variant is not looked up, so the plain logo becomes the icon. Before Lollipop, the
            // plain logo is used only when no "_light" drawable exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconId = -1;
            } else {
                iconId = getResources().getIdentifier(billerIcon + "_light", "drawable", getPackageName());
            }
            logoId = getResources().getIdentifier(billerIcon, "drawable", getPackageName());
            if (iconId <= 0) {
                iconId = logoId;
            }
            backgroundId = getResources().getIdentifier(billerIcon + "_large_notification_bg", "drawable", getPackageName());
            pictureId = getResources().getIdentifier(billerIcon + "_large_notification", "drawable", getPackageName());
            // The custom expanded view is used only when a "_large_notification" drawable exists
            // for this biller.
            if (pictureId > 0) {
                pictureStyle = true;
            }
            billerIcon = null;
        } else {
			intent =  new Intent(this, UpdateBillService.class);
			intent.putExtra(KEY_BILL_ID, notificationId);
			intent.putExtra(KEY_NOTIFICATION_TAG, "bills");
			builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Don't show",
					PendingIntent.getService(this, Utils.randInt(1000, 9999), intent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
		// The returned builder is not needed here because buildNotification configures the builder
		// it is given and returns that same object.
		buildNotification(builder, title, message, message, iconId, pictureStyle);
		Notification notification = builder.build();
		// Replaces the expanded view with a layout that shows the picture, the icon, an optional
		// background, the title and the message.
		if (pictureStyle == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_picture_layout);
			view.setImageViewResource(R.id.big_picture, pictureId);
			view.setImageViewResource(R.id.big_icon, iconId);
			if (backgroundId > 0) {
				view.setInt(R.id.big_picture, "setBackgroundResource", backgroundId);
			}
			view.setTextViewText(R.id.title, title);
			view.setTextViewText(R.id.summary_text, message);
			notification.bigContentView = view;
		}
		nm.notify("bills", notificationId, notification);
		alertCount++;
	}
}
