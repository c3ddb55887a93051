/*
 * Keeps a count of PIN attempts in the app property pin.try.count, stored as text. Passing true
 * resets it to 0; false or null adds one to it. createOrUpdate makes the row on first use, and any
 * database error is only logged.
 */
package com.branevex.tasks;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.AppProperty;

import java.util.Date;

public final class UpdatePinTryTask extends BaseAsyncTask {
	private final BaseActivity activity;

	public UpdatePinTryTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute(false) on the raw task passes an Object[], which a plain cast to Boolean[] refuses
		return updatePinTryCount(java.util.Arrays.copyOf(params, params.length, Boolean[].class));
	}

	/**
	 * Does nothing without an activity or an argument. Stored "2" with false gives "3"; a missing
	 * row with false gives "1"; an unreadable value with false gives "1".
	 */
	private Void updatePinTryCount(Boolean... resetCount) {
		if (activity == null || resetCount == null || resetCount.length <= 0) {
			return null;
		}

		ConnectionSource connectionSource = activity.getConnection();
		if (connectionSource != null) {
			try {
				Date today = new Date();
				Boolean reset = resetCount[0];
				AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
				AppProperty property = appPropertyDao.queryForId("pin.try.count");
				int count = 0;
				if (property == null) {
					property = new AppProperty();
					property.setName("pin.try.count");
					property.setDateCreated(today);
				} else {
					try {
						count = Integer.valueOf(property.getValue());
					} catch (NumberFormatException e) {
						// an unreadable count starts again at zero
					}
				}
				final String value;
				if (reset != null && reset) {
					value = "0";
				} else {
					count++;
					value = String.valueOf(count);
				}
				property.setValue(value);
				property.setDateModified(today);
				appPropertyDao.createOrUpdate(property);
			} catch (Exception e) {
				Log.e("UpdatePinTryAsyncTask", "Failed to update PIN try count in DB");
			}
		}
		return null;
	}

}
