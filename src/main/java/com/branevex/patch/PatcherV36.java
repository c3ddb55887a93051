/*
 * For each user biller that is not user-created and has a next due date, derives its billing cycle
 * and updates the row. The cycle ends 21 days before the due date. It starts one day after that
 * end date is moved back by a year, three months or one month, depending on the bill cycle. Months
 * come from Calendar.MONTH and are zero-based.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBiller;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatcherV36 extends BasePatcher {
		
		public static final String TAG = "PatcherV36";

		@Override
		public void apply() {
			try {
				connectionSource = getConnection();
				UserBillerDao dao = DaoFactory.getUserBillerDao(connectionSource);
				List<UserBiller> userBillers = dao.queryForAll();
				for(UserBiller biller:userBillers) {
					Date date = biller.getNextDueDate();
					if( !biller.isUserCreated() && date != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						// Example: a due date on day 25 of a month gives a cycle end on day 4 of
						// that month. For a monthly cycle, going back one month and forward one
						// day gives a start on day 5 of the previous month.
						calendar.add(Calendar.DAY_OF_YEAR, -21);
						
						biller.setCycleEndMonth(calendar.get(Calendar.MONTH));
						biller.setCycleEndDay(calendar.get(Calendar.DATE));
						
						if(UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(biller.getBillCycle())) {
							calendar.add(Calendar.YEAR,-1);
							calendar.add(Calendar.DAY_OF_YEAR,1);
							biller.setCycleStartMonth(calendar.get(Calendar.MONTH));
							biller.setCycleStartDay(calendar.get(Calendar.DATE));
						} else if(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equalsIgnoreCase(biller.getBillCycle())) {
							calendar.add(Calendar.MONTH, -3);
							calendar.add(Calendar.DAY_OF_YEAR,1);
							// Only the quarterly start month is stored as MONTH % 3, a 0–2
							// position within its quarter; for example, month index 7 is stored as
							// 1.
							biller.setCycleStartMonth(calendar.get(Calendar.MONTH)%3);
							biller.setCycleStartDay(calendar.get(Calendar.DATE));
						} else {
							calendar.add(Calendar.MONTH, -1);
							calendar.add(Calendar.DAY_OF_YEAR,1);
							biller.setCycleStartMonth(calendar.get(Calendar.MONTH));
							biller.setCycleStartDay(calendar.get(Calendar.DATE));
						}
						dao.update(biller);
					} 
				}
			} catch (Exception e) {
				Log.e(TAG,"error running the PatcherV34",e);
			}
		}
}
