/*
 * Creates a pending expense transaction for each recurring expense whose current due date has not
 * yet been handled. For each expense, the date from getCurrentDueDate is checked against the
 * stored last processed date. When it is newer, both dates are saved on the expense, and a
 * cash-spend debit for that date is inserted with the expense's amount, receiver and category. Any
 * exception ends the loop and is logged, and onHandledIntent still runs.
 */
package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.DataCache;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class RecurringPaymentsService extends BaseIntentService {

	private static final String TAG = "SetupRecurringPaymentsService";

	public RecurringPaymentsService() {
		super("SetupRecurringPaymentsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			final ConnectionSource cs = getConnection();

			if (cs != null) {
				final UserRecurringExpenseDao ureDao = DaoFactory
						.getUserRecurringExpenseDao(cs);
				final UserTransactionDao utDao = DaoFactory
						.getUserTransactionDao(cs);

				final List<UserRecurringExpense> ureList = ureDao
						.queryForAll();
				if (ureList != null && !ureList.isEmpty()) {
					for (final UserRecurringExpense ure : ureList) {
						final Date currentDueDate = ure.getCurrentDueDate();
						final Date lastProcessedDueDate = ure
								.getLastProcessedDueDate();
						// An expense is skipped only when a last processed date exists and
						// isBeforeDay does not place it before the current due date. A null last
						// processed date therefore always produces a new transaction.
						if (lastProcessedDueDate != null
								&& !DateUtils.isBeforeDay(
										lastProcessedDueDate, currentDueDate)) {
							Log.i(TAG, "already processed this ure for current due date: "
									+ ure.toString());
						} else {
							ure.setDueDate(currentDueDate);
							ure.setLastProcessedDueDate(currentDueDate);
							ureDao.update(ure);

							UserTransaction pureTxn = new UserTransaction();
							// The message id joins the expense id and the due date in
							// milliseconds, giving one id per expense per due date. For example,
							// expense 7 due at 1000 ms gives mvure-7-1000.
							pureTxn.setMsgId("mvure-" + ure.getId() + "-"
									+ currentDueDate.getTime());
							pureTxn.setMsgType("debit-transaction");
							pureTxn.setMsgSubType("expense-pending");
							pureTxn.setTxnType("cash-spend");
							pureTxn.setPaymentType(ure.getPaymentType());
							pureTxn.setAmount(ure.getAmount());
							pureTxn.setMerchantName("");
							pureTxn.setReceiverName(ure.getReceiverName());
							// The receiver account id holds the recurring expense's id as text,
							// which ties the transaction back to its source.
							pureTxn.setReceiverAccountId(Integer.toString(ure
									.getId()));
							// The category name is mapped to an id through DataCache under the
							// expense type.
							pureTxn.setCategoryId(DataCache.getInstance(this)
									.getCategoryId(ure.getCategory(), "expense"));
							pureTxn.setSubCategoryId(ure.getSubCategory());
							pureTxn.setUserId(getUser().getId());
							pureTxn.setDate(currentDueDate);
							pureTxn.setTxnDate(currentDueDate);
							pureTxn.setDueDate(currentDueDate);
							utDao.create(pureTxn);

							Log.i(TAG,
									"added pending txn: "
											+ pureTxn.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error in setting up recurring payments", e);
		} finally {
			onHandledIntent(intent);
		}
	}
}
