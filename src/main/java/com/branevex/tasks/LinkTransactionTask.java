/*
 * Finds bank transactions that could be linked to a split or loan entry. One constructor takes a
 * split transaction id; the other takes a signed amount with no split. loadMatches chooses a date
 * window, an amount and a credit or debit direction from the chosen mode. It queries credit or
 * debit transactions in a hundreds-based amount range and appends those not yet linked to split
 * data to the caller's list. It returns the loaded split transaction, which stays null in amount
 * mode.
 */
package com.branevex.tasks;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LinkTransactionTask extends BaseAsyncTask {
	/**
	 * The constructors replace this default with the caller's list, which receives the matches.
	 */
	private List<UserTransaction> matchedTransactions = new ArrayList<UserTransaction>();
	private BaseActivity activity;
	private com.branevex.db.model.SplitTransaction splitTransaction;
	private com.branevex.db.model.SplitTransactionData splitTransactionData;
	private String splitTransactionId;
	private double amount;


	@Override
	protected final Object doInBackground(Object[] params) {
		return loadMatches();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((com.branevex.db.model.SplitTransaction) result);
	}

	public LinkTransactionTask(BaseActivity activity, double amount,
			List<UserTransaction> matchedTransactions) {
		this.activity = activity;
		this.amount = amount;
		this.matchedTransactions = matchedTransactions;
	}
	
	public LinkTransactionTask(BaseActivity activity, String id,
			List<UserTransaction> matchedTransactions) {
		this.activity = activity;
		this.splitTransactionId = id;
		this.matchedTransactions = matchedTransactions;
	}

	private com.branevex.db.model.SplitTransaction loadMatches() {
		ConnectionSource connection = activity.getConnection();
		if (connection != null) {
			try {
				Date d1, d2;
				double txnAmt;
				boolean isCredit = false;
				User user = activity.getUser();
				SplitTransactionDao splitTransactionDao = DaoFactory
						.getSplitTransactionDao(connection);
				SplitTransactionDataDao splitTransactionDataDao = DaoFactory
						.getSplitTransactionDataDao(connection);
				UserTransactionDao txnDao = DaoFactory
						.getUserTransactionDao(connection);

				// In id mode the window is 7 days either side of the split's creation date, and
				// the amount is the split amount. Direction is credit only for divide methods 10
				// to 13, and only when the payer's phone number differs from the user's.
				if (splitTransactionId != null) {
					splitTransaction = splitTransactionDao.queryForId(splitTransactionId);
					splitTransactionData = splitTransactionDataDao.queryForId(splitTransaction.getSplitTransactionDataId());
					splitTransaction.setSplitTransactionData(splitTransactionData);
					d1 = DateUtils.addDays(new Date(splitTransaction.getDateCreated()), -7);
					d2 = DateUtils.addDays(new Date(splitTransaction.getDateCreated()), 7);
					txnAmt = splitTransaction.getSplitAmount();
					if(10 == splitTransactionData.getDivideunequallymethod()
					|| 13 == splitTransactionData.getDivideunequallymethod()
					|| 11 == splitTransactionData.getDivideunequallymethod()
					|| 12 == splitTransactionData.getDivideunequallymethod())
							{
						if(!splitTransaction.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber())) isCredit = true;
							}
				}
				else{
					// In amount mode the window runs from 7 days ago to 1 day ahead and the amount
					// is taken as absolute. A positive amount means credit. Zero or negative means
					// debit, and zero gives the range -50 to 100.
					d1 = DateUtils.addDays(new Date(), -7);
					d2 = DateUtils.addDays(new Date(), 1);
					txnAmt =  amount > 0 ? amount : -1*amount;
					if(this.amount > 0)
						isCredit = true;
					else isCredit = false;
				}
				// amount range around the split amount, based on its hundreds
				double iAmt = txnAmt - txnAmt % 100;
				// For example, 230 gives iAmt 200 and fAmt 300. Because 30 is under 50, iAmt
				// becomes 180. An amount of 250 keeps the range 200 to 300.
				double fAmt = iAmt + 100;
				if (txnAmt - iAmt < 50)
					iAmt = txnAmt - 50;
				List<UserTransaction> txns = isCredit ? txnDao
						.getCreditTxnsForSplit(d1, d2, iAmt, fAmt) : txnDao
						.getDebitTxnsForSplit(d1, d2, iAmt, fAmt);
				for (UserTransaction t : txns) {
					// A transaction is added only when its split transaction data id is empty,
					// which leaves out transactions already linked to a split.
					if ((StringUtils.isNotEmpty(t
							.getSplitTransactionDataId())) == false)
						matchedTransactions.add(t);
				}
			} catch (Exception ex) {
				Log.e("InitializeLinkTxnTask",
						"error fetching matching transactions for linking to a split/loan", ex);
			}
		}
		// The split transaction is null in amount mode, and it also stays null when the id lookup
		// fails before it is assigned.
		return splitTransaction;
	}
}
