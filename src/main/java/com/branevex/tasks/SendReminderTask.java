/*
 * Records a reminder on the one-to-one loan group between fromPhone and toPhone, on a background
 * thread. sendReminder nets the split transactions between the two numbers into pendingAmount and
 * creates the loan group and its two members if they are missing. It then stamps the group's
 * reminder date and pending amount through createOrUpdate, keeping any exception in error.
 * onPostExecute triggers a split-data sync, hides the progress bar and shows a success or failure
 * toast.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.sync.SyncUtils;

import java.util.Calendar;
import java.util.List;

public final class SendReminderTask extends AsyncTask<Object, Void, Void> {
	
	private final BaseActivity activity;

	private ProgressBar progressBar;

	private String fromPhone;
	
	private String toPhone;
	
	Exception error;
	
	String loanGroupId;
	
	double pendingAmount = 0.0;
	
	@Override
	protected final Void doInBackground(Object... params) {
		return sendReminder();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// The sync and the toast run even when sendReminder failed.
		SyncUtils.TriggerSyncSplitDataOnly(activity);
		progressBar.setVisibility(View.GONE);
		String message = "A reminder has been successfully sent!";
		if (error != null) {
			message = "Transaction failed!";
		}
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public SendReminderTask(BaseActivity activity, ProgressBar progressBar, String fromPhone, String toPhone) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.fromPhone = fromPhone;
		this.toPhone = toPhone;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressBar.setVisibility(View.VISIBLE);
	}

	private Void sendReminder() {
		try {
			ConnectionSource connectionSource = activity.getConnection();

			SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
			SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(connectionSource);
			SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(connectionSource);
			ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
			DaoFactory.getUserAccountDao(connectionSource);
			
			loanGroupId = Utils.getLoanSplitGroupId(this.fromPhone, this.toPhone);
			
			SplitGroup group = splitGroupDao.queryForId(loanGroupId);
			Contact userContact = contactDao.queryForId(fromPhone);
			Contact counterParty = contactDao.queryForId(toPhone);
			
			List<SplitTransaction> transactions = splitTransactionDao.getByPayerAndPayee(fromPhone, toPhone, null, null);
			
			// Amounts paid by fromPhone are added and amounts owed by fromPhone are subtracted,
			// but a dontSync payment by fromPhone is not added. For example, if fromPhone paid 100
			// and owes 30, the result is 70.
			for (SplitTransaction st: transactions) {
				if (st.getPaidByGroupMemberPhoneNumber().equals(fromPhone)
						&& !st.isDontSync()) {
					pendingAmount += st.getSplitAmount();
				} else if (st.getSplitGroupMemberPhoneNumber().equals(fromPhone)) {
					pendingAmount -= st.getSplitAmount();;
				}
			}
			
			// Only the size is kept, so a net of -40 is stored as 40.
			if (pendingAmount < 0) {
				pendingAmount *= -1;
			}
			
			if (group == null) {
				group = AbsSplitTransactionSaveTask.createLoanGroup(activity, splitGroupDao, userContact, counterParty, loanGroupId, false);
			}
			
			List<SplitGroupMember> members = splitGroupMemberDao.getBySplitGroupId(loanGroupId);
			
			// Members are added only when the group has none. A group with a single member is left
			// as it is.
			if (members == null || members.size() == 0) {
				AbsSplitTransactionSaveTask.createLoanMember(splitGroupMemberDao, activity.getUser_2().getPhoneNumber(), userContact, loanGroupId, false);
				AbsSplitTransactionSaveTask.createLoanMember(splitGroupMemberDao, activity.getUser_2().getPhoneNumber(), counterParty, loanGroupId, false);
			}

			Calendar cal = Calendar.getInstance();
			// Calendar.set leaves the millisecond field and the time zone as they are. The stored
			// value therefore depends on the device's zone and the current millisecond, not on a
			// fixed constant.
			cal.set(1970, 0, 1, 0, 0, 0);
			
			group.setLastReminderDate(cal.getTimeInMillis());
			group.setPendingAmount(pendingAmount);
			
			splitGroupDao.createOrUpdate(group);			
			
		} catch (Exception se) {
			Log.e("SplitTransactionTask", "", se);
			this.error = se;
		}
		return null;
	}
}
