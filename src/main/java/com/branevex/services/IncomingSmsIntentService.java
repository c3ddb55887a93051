/*
 * Turns an incoming SMS broadcast into transaction records grouped by sender, saves them, and then
 * sends broadcasts, may start a sync and, in debug builds, may post an income notification.
 * onHandleIntent does nothing until the "ready_for_sync" preference is set, and then calls
 * processNewMessages. That calls retrieveMessages, which decodes the PDUs through
 * getMessagesFromIntent and merges message parts by normalized address. The list is saved by
 * SmsTransactionProcessor through a DAO built on the service's connection. For credit
 * transactions, sendIncomeAlert builds the text and sendNotification posts it. onHandledIntent
 * runs on every path through finally.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.SmsTransactionProcessor;
import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IncomingSmsIntentService extends BaseIntentService {

    private static final String TAG = "ISmsIntentService";

    public IncomingSmsIntentService() {
        super("IncomingSmsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Until "ready_for_sync" is set, incoming messages are dropped rather than queued, and
            // the finally block still runs.
            if (!Utils.getBoolean(this, "ready_for_sync", false)) {
                Log.e(TAG, "initialization isn't over yet, waiting...");
                return;
            }

            processNewMessages(intent);
            // The timestamp is written whenever processNewMessages returns normally, including its
            // early return in simulation mode and runs that find no transactions.
            Utils.putLong(this, "last_sms_recd_time", System.currentTimeMillis());
        } finally {
            // Runs after the early return above and after any exception thrown during processing.
            onHandledIntent(intent);
        }
    }

    /**
     * Decodes the "pdus" extra into one SmsMessage per PDU, in the same order; a long message
     * arrives as several PDUs. Returns null if the extra is missing or if any cast or decode
     * throws, so callers must check for null. An empty array gives an empty result.
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        try {
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            if (pdus == null) {
                return null;
            }
            int pduCount = pdus.length;
            retMsgs = new SmsMessage[pduCount];
            for (int n = 0; n < pduCount; n++) {
                byte[] pdu = (byte[]) pdus[n];
                retMsgs[n] = SmsMessage.createFromPdu(pdu);
            }
            return retMsgs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one UserTransaction per normalized sender address and joins the bodies of that
     * sender's parts in PDU order. For example, three parts from one sender give one record whose
     * text is the three bodies joined together. Returns an empty list when there is no user or
     * user id, and also when the PDUs cannot be decoded.
     */
    private ArrayList<UserTransaction> retrieveMessages(Intent intent) {
        ArrayList<UserTransaction> txnList = new ArrayList<>();

        User user = getUser();
        String userId = null;
        if(user != null) {
            userId = user.getId();
        }
        if(userId == null) {
            return txnList;
        }

        SmsMessage[] msgs = getMessagesFromIntent(intent);
        if(msgs != null) {
            //read location info
            new LocationInfo(getBaseContext());

            // Keyed by normalized address so that parts from the same sender are merged below. The
            // initial size is the PDU count.
            Map<String, UserTransaction> userTxns = new CaseInsensitiveMap(msgs.length);
            // This value is kept across loop passes. A relayed part that has no "s:" prefix is
            // credited to the sender named by an earlier part of the same broadcast, and is
            // skipped if no earlier part named one.
            String sender = null;
            for (SmsMessage smsMessage : msgs) {
                String fromAddress = smsMessage.getOriginatingAddress();
                String msgStr = smsMessage.getMessageBody();

                //address and body must be present
                if(StringUtils.isEmpty(fromAddress) || StringUtils.isEmpty(msgStr)) {
                    continue;
                }
                //addresses with at least 10 chars are checked further
                if (fromAddress.length() >= 10) {
                    //special case: relayed messages carry the original sender as "s:<sender>:"
                    if (fromAddress.endsWith("9000000001") || fromAddress.endsWith("9000000002")) {
                        // Trimming first lets the prefix check accept leading whitespace.
                        msgStr = msgStr.trim();
                        if (msgStr.regionMatches(true, 0, "s:", 0, 2)) {
                            // The sender runs up to the next colon after the prefix. For example,
                            // "s:ACME: Paid 10" gives the sender "ACME" and the body "Paid 10",
                            // with leading spaces removed and trailing ones kept. A prefix with no
                            // closing colon causes the part to be dropped.
                            int ix = msgStr.indexOf(":", 2);
                            if (ix < 0) {
                                continue;
                            }
                            sender = msgStr.substring(2, ix).trim();
                            msgStr = msgStr.substring(ix + 1).replaceAll("^\\s+", "");
                            fromAddress = sender;
                        } else {
                            // A part with no prefix is treated as a continuation of the last named
                            // sender.
                            if(sender == null) {
                                continue;
                            } else {
                                fromAddress = sender;
                            }
                        }
                    } else {
                        //check if the sender is known
                        if(!Utils.isValidSenderAddress(fromAddress)) {
                            // Addresses shorter than 10 characters skip this check and are always
                            // kept. Longer addresses must pass isValidSenderAddress.
                            continue;
                        }
                    }
                }

                // Merging and the stored address both use the normalized form, while
                // setOriginalAddress keeps the first part's address as it arrived.
                String normalizedAddress = Utils.getNormalizedAddress(fromAddress);
                UserTransaction userTxn;
                if (!userTxns.containsKey(normalizedAddress)) {
                    userTxn = new UserTransaction();
                    userTxn.setOriginalAddress(fromAddress);
                    userTxn.setAddress(normalizedAddress);
                    userTxn.setMsg(msgStr);
                    // The date is the time of receipt on the device, not the timestamp carried in
                    // the SMS.
                    userTxn.setDate(new Date());
                    userTxn.setUserId(userId);
                    userTxn.setRealtime(true);
                    userTxns.put(normalizedAddress, userTxn);
                } else {
                    userTxn = userTxns.get(normalizedAddress);
                    // Appends the raw body of the part, not msgStr, so the trimming and prefix
                    // removal applied above are not carried into the merged text.
                    userTxn.setMsg(userTxn.getMsg() + smsMessage.getMessageBody());
                }
            }

            UserTransaction lastTxn = null;
            // Every grouped record is returned, in the map's iteration order.
            for (UserTransaction txn : userTxns.values()) {
                txnList.add(txn);

                if (lastTxn == null) {
                    lastTxn = txn;
                } else {
                    if (DateUtils.isAfterDay(txn.getDate(), lastTxn.getDate())) {
                        lastTxn = txn;
                    }
                }
            }

            if(lastTxn != null) {
                int code = lastTxn.getMsg().hashCode();
                String id = lastTxn.getAddress() + "-" + code + "-" + lastTxn.getDate().getTime();
            }
        }
        return txnList;
    }

    private void processNewMessages(Intent intent) {
        // In simulation mode nothing is parsed or saved, but the caller still records the receive
        // time.
        if(Utils.getBoolean(this, "simulation_mode", false)) {
            Log.w(TAG, "in simulation mode, ignoring new sms");
            return;
        }

        ArrayList<UserTransaction> txnList = retrieveMessages(intent);
        Log.i(TAG, "found transactions: " + txnList.size());
        if (txnList.size() > 0) {
            // If getConnection returns null, the parsed transactions are discarded with no save
            // and no broadcasts.
            ConnectionSource connectionSource = getConnection();
            if (connectionSource != null) {
                try {
                    UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connectionSource);
                    User user = getUser();
                    // initWithDao must run before saveTransactions so that the processor has its
                    // DAO.
                    SmsTransactionProcessor txnProcessor = new SmsTransactionProcessor(this, user);
                    txnProcessor.initWithDao(userTxnDao);
                    txnProcessor.saveTransactions(this, connectionSource, txnList);

                    // Both broadcasts are sent only after the save, so receivers that query the
                    // database can see the new rows.
                    sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
                    sendBroadcast(new Intent("com.branevex.NEW_SMS"));

                    boolean doSync = Utils.getBoolean(IncomingSmsIntentService.this, "sync_new_sms", false);
                    if(!doSync) {
                        long now = System.currentTimeMillis();
                        // When no sync time is stored, the default is now, which makes delta 0, so
                        // the first message does not force a sync. Example: a last sync 25 hours
                        // ago gives 90,000,000 ms, which is greater than 86,400,000, so doSync
                        // becomes true.
                        long lastSyncTime = Utils.getLong(IncomingSmsIntentService.this, "last_sync_time", now);
                        long delta = now - lastSyncTime;
                        if(delta > 24*3600*1000L /*24 hours*/) {
                            doSync = true;
                        }
                    }
                    if(doSync) {
                        SyncUtils.TriggerSyncNewDataOnly(IncomingSmsIntentService.this);
                    } else if(!AppConfig.cacheEnabled) {
                        //if we are not using cache, still trigger a split-data sync
                        SyncUtils.TriggerSyncSplitDataOnly(IncomingSmsIntentService.this);
                    }

                    boolean notifyIncome = Utils.getBoolean(this, "income_alert", false);
                    // The alert needs both a debug build and the "income_alert" preference. It
                    // uses msgType as it stands after saveTransactions has run.
                    if (AppConfig.debugMode && notifyIncome) {
                        List<UserTransaction> newTxns = null;
                        for (UserTransaction txn : txnList) {
                            if ("credit-transaction".equals(txn.getMsgType())) {
                                if (newTxns == null) {
                                    newTxns = new ArrayList<>();
                                }
                                newTxns.add(txn);
                            }
                        }
                        if (newTxns != null && newTxns.size() > 0) {
                            sendIncomeAlert(newTxns);
                        }
                    }
                } catch (Exception e) {
                    // Errors from saving, syncing or alerting are logged and swallowed, so
                    // onHandleIntent still records last_sms_recd_time.
                    Log.e(TAG, "error processing new SMS", e);
                }
            }
        }
    }

    /**
     * For each transaction the vendor is the sender name, then the merchant name, then the payment
     * type's display text plus " Payment". Example: credits of 100 and 250 give a title of the
     * formatted 350 followed by the income string, a second line of "2 <transactions> - A, B", and
     * one detail line per transaction.
     */
    private void sendIncomeAlert(List<UserTransaction> txns) {
        if(txns == null || txns.size() == 0) {
            return;
        }

        StringBuilder desc = new StringBuilder();
        StringBuilder summary = new StringBuilder();
        StringBuilder title = new StringBuilder();
        if (txns.size() > 0) {
            int count = txns.size();
            double total = 0.0d;
            for (UserTransaction txn : txns) {
                String vendor = txn.getSenderName();
                if(StringUtils.isEmptyOrUnknown(vendor)) {
                    vendor = txn.getMerchantName();
                }
                if(StringUtils.isEmptyOrUnknown(vendor)) {
                    vendor = Utils.getDisplayStr(txn.getPaymentType(), null) + " Payment";
                }
                double amount = txn.getAmount();
                total += amount;
                if (summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(vendor);
                // Each detail line reads "time : amount - vendor", using the transaction date and
                // not the time the message was received.
                desc.append(DailyAlarmService.shortTimeFormat.format(txn.getTxnDate())).append(" : ").append(Utils.getCurrencyFormat().format(amount)).append(" - ").append(vendor).append("\n");
            }

            title.append(Utils.getCurrencyFormat().format(total)).append(" ").append(getString(R.string.notification_msg_income_now));

            StringBuilder line2 = new StringBuilder();
            line2.append(count).append(" ").
                    append(count > 1 ? getString(R.string.notification_msg_transactions) : getString(R.string.notification_msg_transaction)).append(" - ").append(summary.toString());

            // -8 is used only as the request code of the tap intent. The tag "income_realtime"
            // decides which notification gets replaced.
            sendNotification(-8, "income_realtime", title.toString(), line2.toString(), desc.toString(), getSoundUri());
        }
    }

    /**
     * Posts a notification that opens LauncherActivity with a "notification_type" extra, and adds
     * two actions: one for settings and one for sharing. It is posted with tag notifyType and id
     * 1, so a new alert of the same type replaces the one already shown.
     */
    private void sendNotification(int id, String notifyType, String title, String text, String bigText, Uri soundUri) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent2 = new Intent(this, LauncherActivity.class);
        notificationIntent2.putExtra("notification_type", notifyType);
        // With request code and flags as given, PendingIntents for equal intents may be reused by
        // the system instead of created anew.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent2, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_bw)
                .setContentTitle(title)
                .setColor(getResources().getColor(R.color.branevex_primary_dark_color))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setContentText(text);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        Intent preferencesIntent = new Intent(this, LauncherActivity.class);
        preferencesIntent.putExtra("notification_type", "settings");
        PendingIntent preferencesPendintIntent = PendingIntent.getActivity(this, -7, preferencesIntent, 0);
        builder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), preferencesPendintIntent);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
        PendingIntent sharePendingIntent = PendingIntent.getActivity(this, -7, shareIntent, 0);
        builder.addAction(android.R.drawable.ic_menu_share, getString(R.string.share), sharePendingIntent);

        // A null URI leaves the builder's default sound setting unchanged.
        if (soundUri != null)
            builder.setSound(soundUri);

        Notification notification = builder.build();

        notificationManager.notify(notifyType, 1, notification);
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id of the sound.
     */
    private Uri getSoundUri() {
        return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.kaching);
    }

}
