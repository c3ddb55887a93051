/*
 * Imports SMS messages into the transaction store and reprocesses stored rows that are still
 * unprocessed, optionally showing a progress notification while it works. The intent picks the
 * reading window: a run marked notification_received reads the last day, option 0 reads the last
 * month, and option 1 reads everything since a fixed start date. Inbox messages are matched
 * against templates, and ignored or duplicate ones are dropped before the rest are created.
 * Existing unprocessed rows are then deduplicated, rematched and updated. Finally, template usage
 * counts and the accounts collected by the processor are saved. The fields incr, txnCount,
 * notification and mBuilder carry progress from the loops to the notification helpers.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionProcessor;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.SmsReader;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RefreshSmsService extends BaseIntentService {


    private static final String TAG = RefreshSmsService.class.getSimpleName();

    /**
     * Every notify call uses this fixed id and tag, so each post replaces the single refresh
     * notification instead of adding another.
     */
    private final int notificationId = -200;
    private final String notificationTag = "refresh_sms_service";

    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * This is set only by removeProgressBarFromNotification. onTaskRemoved reads it to decide
     * whether to warn that the refresh was interrupted.
     */
    private boolean refreshComplete;

    /**
     * Progress position. It starts at 1 for each intent and rises by one for every message handled
     * in either loop, whether that message was saved, dropped or threw.
     */
    private int incr = 1;

    /**
     * Progress maximum: inbox messages plus existing unprocessed rows. For example, 3 inbox and 2
     * existing give txnCount 5, and incr moves from 1 to 6 across both loops.
     */
    private int txnCount = 0;

    public RefreshSmsService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager exists only under this flag. Every later notify path checks either the flag
        // or mBuilder, and mBuilder is only built under the same flag.
        if (AppConfig.pinLockEnabled) notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void showNotification(String title, String content) {
        if (AppConfig.pinLockEnabled) {
            // Nothing is posted when both title and content are empty. notification and mBuilder
            // then stay null, which also turns off progress updates and the final completion
            // notice.
            if (!StringUtils.isEmpty(title) || !StringUtils.isEmpty(content)) {
                mBuilder =  new NotificationCompat.Builder(this);

                mBuilder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_launcher_bw);

                mBuilder.setOngoing(true).setAutoCancel(false);

                // using the same tag and Id causes the new notification to replace an existing one
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
                contentView.setTextViewText(R.id.title, title);
                contentView.setTextViewText(R.id.content, content);
                // The first bar has a maximum of 100 and position incr; updateNotification later
                // switches the maximum to txnCount.
                contentView.setProgressBar(R.id.notification_progress, 100, incr, false);

                notification = mBuilder.build();
                notification.contentView = contentView;
                notificationManager.notify(notificationTag, notificationId, notification);
            }
        }
    }

    private void updateNotification() {
        // no progress notification is shown for refreshes triggered by an incoming message
        if (AppConfig.pinLockEnabled && notification != null) {
            // The stored RemoteViews is reused, so each message only moves the bar and re-posts
            // under the same tag and id.
            notification.contentView.setProgressBar(R.id.notification_progress, txnCount, incr, false);
            notificationManager.notify(notificationTag, notificationId, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Date start = null;
        // Per-run state is reset because one service instance handles successive intents;
        // otherwise a previous run's notification would keep receiving updates.
        incr = 1;
        refreshComplete = false;
        mBuilder = null;
        notification = null;
        try {
            int option = intent.getIntExtra("option", 0);

            boolean smsInboxObserver = intent.getBooleanExtra("notification_received", false);
            if (smsInboxObserver) {
                start = DateUtils.addDays(new Date(), -1);
            } else if (option == 0) {
                // Start of today, moved back one calendar month.
                start = DateUtils.startOfDay(null);
                start = DateUtils.addMonths(start, -1);
                showNotification(getString(R.string.notification_refresh_sms), getString(R.string.notification_text_last_month_sms));
            } else if (option == 1) {
                start = DateUtils.buildFixedDate(2014, 3, 1);
                start = DateUtils.startOfDay(start);
                showNotification(getString(R.string.notification_refresh_sms), getString(R.string.notification_text_entire_sms));
            }

            ConnectionSource connection = null;

            connection = getConnection();
            // Without a connection nothing is read or written, and onHandledIntent still runs from
            // the outer finally.
            if (connection != null) {
                boolean failed = false;
                try {
                    User user = getUser();

                    SmsTransactionProcessor smsTransactionProcessor = new SmsTransactionProcessor(this, user);
                    smsTransactionProcessor.initWithConnection(connection);

                    UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);
                    UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(userTransactionDao.getConnectionSource());

                    // load recent sms from inbox to process
                    ArrayList<UserTransaction> inboxList = SmsReader.readSmsTransactionsSince(this, user, start);

                    // see if existing unprocessed sms
                    List<UserTransaction> existingList = userTransactionDao.getUnprocessedTransactions();

                    // txnCount is computed before either loop removes items, so it counts every
                    // message that will advance incr.
                    txnCount = inboxList.size() + existingList.size();

                    Iterator<UserTransaction> itx = inboxList.iterator();
                    while (itx.hasNext()) {
                        UserTransaction t = itx.next();

                        // Exceptions for a single message are swallowed so one bad message does
                        // not stop the batch, and finally still advances the progress bar.
                        try {
                            smsTransactionProcessor.applyMatchingTemplate(t);

                            // messages marked to be ignored are dropped
                            if (t.isIgnoreMsg()) {
                                itx.remove();
                                continue;
                            }

                            // isDuplicate checks the stored rows, so a message imported by an
                            // earlier run is not created a second time.
                            if (userTransactionDao.isDuplicate(t)) {
                                itx.remove();
                                continue;
                            }

                            userTransactionDao.create(t);
                        } catch (Exception e) {
                            // skip this message
                        } finally {
                            incr = ++incr;
                            updateNotification();
                        }
                    }

                    // now reprocess existing list
                    Iterator<UserTransaction> itx2 = existingList.iterator();
                    while (itx2.hasNext()) {
                        UserTransaction t = itx2.next();

                        try {
                            // A count above one means other copies of this row are stored, so this
                            // copy is deleted and the others are kept.
                            if (userTransactionDao.getDuplicateCount(t) > 1) {
                                itx2.remove();
                                userTransactionDao.delete(t);
                            } else {
                                // A row that matches no template, or that is marked ignored, is
                                // left untouched in storage; only matched rows are written back.
                                if (!smsTransactionProcessor.applyMatchingTemplate(t) || t.isIgnoreMsg()) {
                                    itx2.remove();
                                } else {
                                    userTransactionDao.update(t);
                                }
                            }
                        } catch (Exception e) {
                            // skip this message
                        } finally {
                            incr = ++incr;
                            updateNotification();
                        }
                    }

                    // The same processor handled both loops, so these counts cover templates
                    // matched for inbox messages and for existing rows alike.
                    Utils.updateMsgTemplateCount(TAG, connection, smsTransactionProcessor.getUsedTemplates());

                    List<UserAccount> accountList = smsTransactionProcessor.getAccounts();

                    for (UserAccount a : accountList) {
                        // createOrUpdate updates accounts that already exist instead of inserting
                        // them again.
                        userAccountDao.createOrUpdate(a);
                    }
                } catch (Exception e) {
                    // failed makes finally skip the success notice, so only the failure text is
                    // shown.
                    failed = true;
                    Log.e(TAG, "error processing transactions");
                    if (mBuilder != null) {
                        removeProgressBarFromNotification(true);
                    }
                } finally {
                    if (mBuilder != null && !failed) {
                        removeProgressBarFromNotification(false);
                    }
                }
            }
        } finally {
            onHandledIntent(intent);
        }
    }

    /**
     * Replaces the ongoing notification with a dismissible one that has no progress bar and shows
     * either the failure or the completion text. Tapping it starts NotificationService with the
     * default notification type. It also marks the refresh as complete for onTaskRemoved.
     */
    private void removeProgressBarFromNotification(boolean failed) {
        refreshComplete = true;
        if (AppConfig.pinLockEnabled) {
            if (mBuilder != null) {
                mBuilder.setAutoCancel(true);
                mBuilder.setOngoing(false);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
                contentView.setTextViewText(R.id.title, getString(R.string.notification_refresh_sms));
                contentView.setViewVisibility(R.id.notification_progress, View.GONE);
                if (failed) {
                    mBuilder.setContentText(getString(R.string.refresh_failed));
                    contentView.setTextViewText(R.id.content, getString(R.string.refresh_failed));
                } else {
                    mBuilder.setContentText(getString(R.string.refresh_complete));
                    contentView.setTextViewText(R.id.content, getString(R.string.refresh_complete));
                }

                Intent notificationIntent = new Intent(RefreshSmsService.this, NotificationService.class);
                notificationIntent.putExtra("notification_type", "notification_default_activity");
                PendingIntent intent = PendingIntent.getService(RefreshSmsService.this, notificationId, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setContentIntent(intent);

                notification = mBuilder.build();
                notification.contentView = contentView;
                notificationManager.notify(notificationTag, notificationId, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service and deliver the last
        // intent again if the process is killed before that intent finishes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is swiped away before completion, the user gets a toast saying the
        // refresh was interrupted.
        if (!refreshComplete) {
            Utils.showErrorToast(this, getString(R.string.refresh_sms_interrupted), Toast.LENGTH_LONG);
        }
        if (mBuilder != null) {
            mBuilder.setAutoCancel(true);
            mBuilder.setOngoing(false);
            Notification current = notification;
            if (current != null) {
                // The flags are changed on the notification that was already built, because the
                // builder changes above only affect future builds. This lets the user dismiss the
                // notice once the task is gone.
                current.flags &= ~Notification.FLAG_ONGOING_EVENT;
                current.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationTag, notificationId, current);
            }
        }
        super.onTaskRemoved(rootIntent);
    }
}
