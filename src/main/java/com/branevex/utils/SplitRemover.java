package com.branevex.utils;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Takes a transaction out of its split: the split rows and the split data are flagged deleted and
 * the balances the split put on the members' accounts are taken back, the reverse of what
 * AbsSplitTransactionSaveTask adds. Members have an account under their phone number; the user
 * has none. The transaction loses its split data id.
 */
public final class SplitRemover {

	private static final String TAG = "SplitRemover";

	private SplitRemover() {
	}

	public static void removeSplit(BaseActivity activity, ConnectionSource connectionSource, UserTransaction transaction) throws SQLException {
		String splitDataId = transaction.getSplitTransactionDataId();
		if (StringUtils.isEmpty(splitDataId)) {
			return;
		}
		SplitTransactionDataDao splitDataDao = DaoFactory.getSplitTransactionDataDao(connectionSource);
		SplitTransactionDao splitTxnDao = DaoFactory.getSplitTransactionDao(connectionSource);
		UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

		SplitTransactionData splitData = splitDataDao.queryForId(splitDataId);
		List<SplitTransaction> splitTxns = splitTxnDao.getBySplitTransactionDataId(splitDataId);
		if (splitData != null && splitTxns != null) {
			String paidBy = splitData.getPaidBy();
			UserAccount payerAccount = paidBy != null ? userAccountDao.queryForId(paidBy) : null;
			// The user's own share is the row whose member has no account.
			double selfShare = 0;
			for (SplitTransaction st : splitTxns) {
				if (!st.isDeleted() && userAccountDao.queryForId(st.getSplitGroupMemberPhoneNumber()) == null) {
					selfShare = st.getSplitAmount();
				}
			}
			for (SplitTransaction st : splitTxns) {
				if (st.isDeleted()) {
					continue;
				}
				UserAccount account = userAccountDao.queryForId(st.getSplitGroupMemberPhoneNumber());
				if (account != null) {
					if (payerAccount == null) {
						// the user paid: the member owed this share
						account.setCurrentBalance(account.getCurrentBalance() - st.getSplitAmount());
						account.setDateLastReported(new Date());
						userAccountDao.update(account);
					} else if (account.getId().equals(payerAccount.getId())) {
						// this member paid: the user owed its own share
						account.setCurrentBalance(account.getCurrentBalance() + selfShare);
						account.setDateLastReported(new Date());
						userAccountDao.update(account);
					}
				}
				st.setDeleted(true);
				splitTxnDao.update(st);
			}
			splitData.setDeleted(true);
			splitDataDao.update(splitData);
		}
		transaction.setSplitTransactionDataId(null);
		DaoFactory.getUserTransactionDao(connectionSource).update(transaction);
	}

	public static void removeSplits(BaseActivity activity, ConnectionSource connectionSource, UserTransaction transaction) throws SQLException {
		removeSplit(activity, connectionSource, transaction);
	}

	/**
	 * Runs the named action on the splits; no action is defined for the names callers pass, so it
	 * only logs.
	 */
	public static void execute(BaseActivity activity, String actionName) {
		Log.i(TAG, "no split action for: " + actionName);
	}
}
