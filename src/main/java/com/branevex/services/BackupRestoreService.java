/*
 * Runs a manual backup on the worker thread and mirrors its progress in an ongoing notification
 * built from a custom progress-bar layout. onCreate posts that notification. The two callbacks
 * passed to BackupUtils.performManualBackup advance the shared incr counter and redraw it. Once
 * the backup returns or throws, the same tag and id are reused to replace it with a dismissable
 * finished or failed message that opens NotificationService. Every notification step returns at
 * once when AppConfig.analyticsEnabled is false, and the finally block releases the wake lock of a
 * wakeful start.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.model.AppDataV2.OnProgressUpdateListener;
import com.branevex.listeners.ProgressListener;
import com.branevex.utils.BackupUtils;
import com.branevex.whizlib.R;

public class BackupRestoreService extends BaseIntentService {

	private static final String TAG = BackupRestoreService.class.getSimpleName();
	/**
	 * Upper bound of the progress bar, so each step of 20 added to incr moves the bar by 20 of
	 * 7000 units.
	 */
	private static final int max = 7000;
	private Notification notification;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder mBuilder;
    private String title;
    private String subtitle;
	/**
	 * Progress value shared by both callbacks; it starts at 1 and each callback adds 20, so after
	 * three calls the bar shows 61 of 7000.
	 */
	int incr = 1;
    /**
     * Tag and id together identify the one notification, so every notify call below replaces it
     * rather than posting another.
     */
    private final int notificationId = -100;
    private final String notificationTag = "backup_restore_service";
	/**
	 * Backup status code from performManualBackup; it stays empty until a backup returns, and
	 * onTaskRemoved treats anything but "0" as not finished.
	 */
	private String result = "";

	public BackupRestoreService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Posted from onCreate so the notification exists before onHandleIntent runs, since the
		// update methods use the notification and notificationManager set here.
		showNotification();
	}

	private void showNotification() {
		// When the flag is false, notification and notificationManager stay null; the other
		// notification methods check the same flag before touching them.
		if(!AppConfig.analyticsEnabled)
			return;
		String title = getString(R.string.backup_saving);
		String subTitle = getString(R.string.backup_wait_message);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(title).setContentText(subTitle).setSmallIcon(R.drawable.ic_launcher_bw);
		mBuilder.setOngoing(true).setAutoCancel(false);


		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.content, subTitle);
		contentView.setProgressBar(R.id.notification_progress, max, incr, false);

		notification = mBuilder.build();
		// The custom RemoteViews replaces the standard content layout, so the bar and texts shown
		// come from notification_layout.
		notification.contentView = contentView;

		notificationManager.notify(notificationTag, notificationId, notification);
	}

	/**
	 * Redraws only the progress bar on the existing notification and re-posts it under the same
	 * tag and id.
	 */
	final void updateNotification(int progess) {
		if(!AppConfig.analyticsEnabled)
			return;
		notification.contentView.setProgressBar(R.id.notification_progress, max, progess, false);
		notificationManager.notify(notificationTag, notificationId, notification);
	}

	final void makeNotificationIndeterminate() {
		if(!AppConfig.analyticsEnabled)
			return;
		notification.contentView.setProgressBar(R.id.notification_progress, max, 0, true);
		notificationManager.notify(notificationTag, notificationId, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

            result = BackupUtils.performManualBackup(this, getConnection(), getUser(),
                    new OnProgressUpdateListener() {
                @Override
                public void onProgressUpdate(int progress, int total) {
                    // Once progress reaches total the bar goes indeterminate instead of advancing;
                    // the two numbers are not used to size the bar.
                    if(progress >= total){
                        makeNotificationIndeterminate();
                        return;
                    }
                    // Advances by a fixed 20 per callback, whatever the progress and total values
                    // are.
                    incr = incr + 20;
                    updateNotification(incr);

                }
            },
                    new ProgressListener() {
                        @Override
                        public void onUpload(long uploaded, long fileLength) {
                            // Upload callbacks advance the same counter, so database progress and
                            // upload progress add up on one bar.
                            incr = incr + 20;
                            updateNotification(incr);
                        }
                    }
            );
            // Only "0" counts as success; "-3" picks the no-data message, and every other code,
            // like any exception, picks the network failure message.
            if(result.equalsIgnoreCase("0")) {
                title = getString(R.string.backup_finished);
                subtitle = getString(R.string.backup_created_message);
            } else if(result.equalsIgnoreCase("-3")) {
				title = getString(R.string.backup_failed);
				subtitle = getString(R.string.backup_no_data);
			} else {
                title = getString(R.string.backup_failed);
				subtitle = getString(R.string.backup_failed_network);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception on BackupRestoreService", e);
            title = getString(R.string.backup_failed);
            subtitle = getString(R.string.backup_failed_network);
		} finally {
            // Any exception from rebuilding the notification is swallowed so that the wake lock
            // release below still runs.
            try{
                removeProgressBarFromNotification();
            }catch(Exception e){
            }
			onHandledIntent(intent);
		}
	}

	private void removeProgressBarFromNotification() {
		if(!AppConfig.analyticsEnabled)
			return;
        // Turns the ongoing progress notification into one the user can dismiss, carrying the
        // title and subtitle chosen in onHandleIntent.
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(subtitle);

        RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.content, subtitle);
		// Hides the bar instead of leaving it at its last value.
		contentView.setViewVisibility(R.id.notification_progress, View.GONE);
        Intent backupRestoreIntent = new Intent(this,NotificationService.class);
        backupRestoreIntent.putExtra("notification_type", "settings");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the extra
        // put above is the one delivered.
        PendingIntent pi = PendingIntent.getService(this, -100, backupRestoreIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pi);
		notification = mBuilder.build();
		notification.contentView = contentView;

		//show the notification
		notificationManager.notify(notificationTag, notificationId, notification);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Asks the system to restart the service and deliver the same intent again if the process
		// is killed before onHandleIntent finishes.
		return START_REDELIVER_INTENT;
	}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // task removed via recent apps
        if(!"0".equalsIgnoreCase(result)) {
            Utils.showErrorToast(this, getString(R.string.backup_interrupted),Toast.LENGTH_LONG);
        }
        if(mBuilder != null) {
            mBuilder.setAutoCancel(true);
        }
        super.onTaskRemoved(rootIntent);
    }
}
