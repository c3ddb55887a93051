/*
 * Turns a tapped notification into an activity launch. In the foreground, the "notification_type"
 * extra picks the target screen, logs analytics and may clear the matching notification through
 * cancelNotification; it may also set extras in activityToLaunch. In the background, every tap
 * goes to LauncherActivity. The shared tail copies the incoming extras, then any activityToLaunch
 * extras, into one intent and starts it in a new task. It then sends ACTION_CLOSE_SYSTEM_DIALOGS
 * to collapse the notification shade. onHandledIntent runs in the finally block on every path,
 * including the early return and caught exceptions.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.CashTransactionsActivity;
import com.branevex.activities.IncomeTransactionActivity;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.MoneyViewCreditsActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.ReferralInfoActivity;
import com.branevex.activities.SettingsActivity;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.utils.StringUtils;

public class NotificationService extends BaseIntentService {

    private static final String TAG = NotificationService.class.getSimpleName();

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // activityClass stays null when no branch matches, and then nothing is launched;
            // activityToLaunch only carries extras that are layered on top of the incoming ones.
            Class activityClass = null;
            Intent activityToLaunch = null;

            // Analytics and per-type routing happen only in the foreground; in the background no
            // event is logged and the type is ignored.
            if (Utils.isAppInForeground()) {
                String notification_type = intent.getStringExtra("notification_type");
                Bundle bundle = new Bundle();
                bundle.putString("source",notification_type);
                // Every foreground tap logs this event with the raw type as its source, even for a
                // null or unknown type, before any branch-specific event.
                logEvent("Touch Notifications",bundle);

                Context context = getApplicationContext();

                // Types are matched case-insensitively with the constant on the left, so a missing
                // (null) type matches no branch and leaves activityClass null.
                if ("bills".equalsIgnoreCase(notification_type)) {

                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source", "Notification-Bar");
                    logEvent("Bills", emptyBundle);

                    activityClass = UserBillDetailsActivity.class;
                } else if ("spend_monthly".equalsIgnoreCase(notification_type)) {
                    // Stores the chosen period under GET_LAST_VIEWED_SUMMARY: 2 for monthly here,
                    // 1 for weekly and 0 for daily in the next two branches.
                    Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 2);
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    emptyBundle.putString("Type","Monthly");
                    logEvent("Spend Summary",emptyBundle);
                    activityClass = SpendSummaryActivity.class;
                } else if ("spend_weekly".equalsIgnoreCase(notification_type)) {
                    Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 1);
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    emptyBundle.putString("Type","Weekly");
                    logEvent("Spend Summary",emptyBundle);
                    // The flag is written into the incoming intent itself; it reaches
                    // SpendSummaryActivity only because the tail copies intent.getExtras() after
                    // this point.
                    intent.putExtra("HIDE_THIS_WEEK_SUMMARY", true);
                    activityClass = SpendSummaryActivity.class;
                } else if ("spend_daily".equalsIgnoreCase(notification_type)) {
                    Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 0);
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    emptyBundle.putString("Type","Daily");
                    logEvent("Spend Summary",emptyBundle);
                    intent.putExtra("HIDE_TODAY_SUMMARY", true);
                    activityClass = SpendSummaryActivity.class;
                }else if("income_realtime".equalsIgnoreCase(notification_type)){
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    logEvent("Touch Income alert",emptyBundle);
                    activityClass = IncomeTransactionActivity.class;
                }else if("cash-spend".equalsIgnoreCase(notification_type)){
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    logEvent("Cash",emptyBundle);
                    activityClass = CashTransactionsActivity.class;
                }else if("settings".equalsIgnoreCase(notification_type)){

                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    logEvent("Settings",emptyBundle);
                    // The fixed id -2 is non-zero, so the notification is cancelled whenever a
                    // non-empty "Tag" extra came with it.
                    cancelNotification(intent.getStringExtra("Tag"), -2);
                    // Registers SettingsActivity in the passcode lock's ignored list before it is
                    // launched.
                    PasscodeLockManager.getInstance().getPasscodeLock().addIgnoredActivity(SettingsActivity.class.getName());
                    activityClass = SettingsActivity.class;
                } else if ("whiz_pay".equalsIgnoreCase(notification_type)) {

                    // A missing "BillId" gives -1, which passes the non-zero check in
                    // cancelNotification, so a tagged notification is still cancelled with id -1,
                    // and "bill_id" becomes the string "-1".
                    int userBillId = intent.getIntExtra("BillId",-1);

                    activityToLaunch = new Intent();
                    // Because activityToLaunch extras are applied after the incoming ones, these
                    // values win on any key clash with the notification's own extras.
                    activityToLaunch.putExtra("bill_id", String.valueOf(userBillId));
                    activityToLaunch.putExtra("no_retry", true);

                    String billerName = intent.getStringExtra("BillerName");
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source", "Notification-Bar");
                    emptyBundle.putString("Mode","WhizPay");
                    if (StringUtils.isNotEmpty(billerName)) {
                        emptyBundle.putString("Biller", billerName);
                    }
                    else {
                        // An empty or missing biller name is logged as the literal text "null", so
                        // the event always carries a Biller value.
                        emptyBundle.putString("Biller", "null");
                    }
                    logEvent("Bill Pay", emptyBundle);
                    cancelNotification(intent.getStringExtra("Tag"), userBillId);
                    activityClass = PaymentActivity.class;
                }
                else if ("bill_pay".equalsIgnoreCase(notification_type)) {

                    int userBillId = intent.getIntExtra("BillId",-1);
                    String billerName = intent.getStringExtra("BillerName");
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source", "Notification-Bar");
                    emptyBundle.putString("Mode","External-Web");
                    if (StringUtils.isNotEmpty(billerName)) {
                        emptyBundle.putString("Biller", billerName);
                    }
                    else {
                        emptyBundle.putString("Biller", "null");
                    }
                    logEvent("Bill Pay", emptyBundle);
                    cancelNotification(intent.getStringExtra("Tag"), userBillId);
                    // Billers of the "other" type open the bill history; all others try the
                    // payment portal link instead.
                    boolean other_biller = intent.getBooleanExtra("biller_type_other", false);
                    if (other_biller) {
                        activityClass = UserBillsHistoryActivity.class;
                        activityToLaunch = new Intent();
                        // Missing incoming values get explicit defaults here (-1, null, false),
                        // and these copies replace the same keys from the incoming extras.
                        activityToLaunch.putExtra("user_biller_id",intent.getIntExtra("user_biller_id",-1));
                        activityToLaunch.putExtra("period_type",intent.getStringExtra("period_type"));
                        activityToLaunch.putExtra("showBillerLabel",intent.getBooleanExtra("showBillerLabel",false));
                        activityToLaunch.putExtra("biller_type_other",intent.getBooleanExtra("biller_type_other",false));
                    } else {
                        // With a non-empty link, an ACTION_VIEW intent opens it and the method
                        // returns early, skipping the shared launch; with no link, activityClass
                        // stays null and only the closing broadcast at the end is sent.
                        String link = intent.getStringExtra("payment_portal");
                        if (StringUtils.isNotEmpty(link)) {
                            Intent vantageintent = new Intent(Intent.ACTION_VIEW);
                            vantageintent.setData(Uri.parse(link));
                            vantageintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(vantageintent);
                            // Sent here because the return below skips the broadcast at the end of
                            // the try block.
                            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                            return;
                        }
                    }
                }else if("add-cash-spend".equalsIgnoreCase(notification_type)){
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar");
                    logEvent("Cash Add",emptyBundle);
                    activityClass =   AddNeoTransactionActivity.class;
                    activityToLaunch = new Intent();
                    // "aId" set to "cash" is applied over the incoming extras, so it overrides any
                    // "aId" the notification carried; the cash_txn branch does the same.
                    activityToLaunch.putExtra("aId", "cash");
                }else if("budget".equalsIgnoreCase(notification_type)){
                    // A missing "notification_id" defaults to 0, which cancelNotification treats
                    // as nothing to cancel; the tag is the fixed type name, not the "Tag" extra.
                    cancelNotification("budget", intent.getIntExtra("notification_id", 0));
                    activityClass = SummaryActivity.class;
                }
                else if ("mv_ready".equalsIgnoreCase(notification_type)) {
                    cancelNotification("mv_ready", intent.getIntExtra("notification_id", 0));
                    activityClass = SummaryActivity.class;
                }
                else if ("split_txn".equalsIgnoreCase(notification_type) ||
                        "user_account_user_type".equalsIgnoreCase(notification_type)) {
                    activityClass = SplitAccountTransactionsActivity.class;
                }
                else if ("referral_voucher_credits".equalsIgnoreCase(notification_type) ||
                        "referral_voucher_bonanza".equalsIgnoreCase(notification_type)) {
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar-Coupons-Received-Alert");
                    logEvent("Referral Credits",emptyBundle);
                    activityClass = MoneyViewCreditsActivity.class;
                }
                else if ("referral_enabled".equalsIgnoreCase(notification_type)) {
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source","Notification-Bar-Referral-Enabled-Alert");
                    logEvent("Refer and Earn",emptyBundle);
                    activityClass = ReferralInfoActivity.class;
                }
                else if ("cash_txn".equalsIgnoreCase(notification_type)) {
                    cancelNotification("cash_txn", intent.getIntExtra("notification_id", 0));
                    activityClass =   AddNeoTransactionActivity.class;
                    activityToLaunch = new Intent();
                    activityToLaunch.putExtra("aId", "cash");
                    Bundle bundle1 = new Bundle();
                    // The source uses the notification title when one is present, e.g. title
                    // "Lunch" gives "Notification-Bar-Lunch"; otherwise a fixed label is used.
                    if(StringUtils.isNotEmpty(intent.getStringExtra("title")))
                        bundle1.putString("source", "Notification-Bar-" + intent.getStringExtra("title"));
                    else bundle1.putString("source", "Notification-Bar-Cash-Txn-Alert");
                    logEvent("Cash Add", bundle1);
                }
                else if("notification_default_activity".equalsIgnoreCase(notification_type)){
                    // If SummaryActivity is already the current activity, activityClass stays null
                    // and no activity is started, but the closing broadcast is still sent.
                    if(!(Utils.getCurrentActivity() instanceof SummaryActivity))
                        activityClass = SummaryActivity.class;
                }else if("set_budget".equalsIgnoreCase(notification_type)) {
                    cancelNotification("set_budget", intent.getIntExtra("notification_id", 0));
                    Bundle emptyBundle = new Bundle();
                    emptyBundle.putString("source", "Notification-Bar");
                    logEvent("Touch Budget", emptyBundle);
                    activityClass = SummaryActivity.class;
                }

            }else{ // if app is in background
                // In the background every type, unknown ones included, launches LauncherActivity
                // with all incoming extras.
                activityClass = LauncherActivity.class;
            }

            if(activityClass != null) {
                // Incoming extras are copied first and activityToLaunch extras second, so on a
                // shared key the second value replaces the first.
                Intent activity_intent = new Intent(this, activityClass);
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    activity_intent.putExtras(bundle);
                }
                if (activityToLaunch != null && activityToLaunch.getExtras() != null) {
                    activity_intent.putExtras(activityToLaunch.getExtras());
                }
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // removes activities above an existing instance of the target.
                activity_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity_intent);
            }

            // Runs on every path that reaches this point, even when no activity was started.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        } catch (Exception e) {
            // A fixed message is logged together with the exception.
            Log.e(TAG, "Failed to send to activity from notification launch", e);
        } finally {
            onHandledIntent(intent);
        }
    }

    /**
     * Substitutes an empty Bundle for null so Utils.logEvent always receives a bundle.
     */
    private void logEvent(String name, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Utils.logEvent(this, name, bundle);
    }

    private void cancelNotification(String tag, int id) {
        // Does nothing unless both a non-empty tag and a non-zero id are given;
        // NotificationManager identifies the notification by the tag and id pair.
        if (StringUtils.isNotEmpty(tag) && id!=0) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(tag,id);
        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected; no
     * active network gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(null != ni && ni.isAvailable() && ni.isConnected()) {
            return true;
        }
        return false;
    }
}
