/*
 * Dismisses a bill notification and keeps it hidden. The intent's Tag and BillId identify the
 * notification to cancel. The UserBill row with the same id then gets its hide flag set and its
 * modified date refreshed. Database errors are logged and do not stop onHandledIntent.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;

import java.util.Date;

public class UpdateBillService extends BaseIntentService {
	private static final String TAG = UpdateBillService.class.getSimpleName();
	private int userBillId;
	private String tag = "";
	public UpdateBillService(){
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			userBillId = intent.getIntExtra("BillId", -1);
			tag = intent.getStringExtra("Tag");
			// -1 is the default when BillId is absent, and then nothing is cancelled or updated.
			if (userBillId != -1) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(tag,userBillId);

				// update bill db to hide notification flag
				ConnectionSource connectionSource = getConnection();
				if (connectionSource != null) {
					try {
						UserBillDao userBillDao = DaoFactory
								.getUserBillDao(connectionSource);
						UserBill userBill = userBillDao.queryForId(userBillId);
						// A missing bill, or one already hidden, is left untouched, so repeated
						// intents neither rewrite the row nor move its modified date.
						if (userBill != null && !userBill.isHideNotification()) {
							userBill.setHideNotification(true);
							userBill.setDateModified(new Date());
							userBillDao.update(userBill);
						}
					} catch (Exception ex) {
						Log.e(TAG, "Exception while updating userBill through update bill service", ex);
					}
				}
			}
		} finally {
			onHandledIntent(intent);
		}
	}
}
