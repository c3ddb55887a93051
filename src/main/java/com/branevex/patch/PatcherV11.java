/*
 * Migrates accounts and transactions to a cash-management model. It ensures a "cash" account
 * exists, rewrites transfer-style account types to "bank", and then walks every transaction. For
 * each one it drops realtime duplicates, recasts cash withdrawals, cash expenses and cash income,
 * aligns credit subtypes, and re-reads amounts or dates for two message templates. Changes are
 * collected in two lists and written in one batch, updates before deletes.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionProcessor;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV11 extends BasePatcher {

	public static final String TAG = "PatcherV11";

	@Override
	public void apply() {
		ConnectionSource conn = getConnection();
		if (conn == null) return;

		try {
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(conn);

			// The account is looked up by a fixed id so reruns reuse it. It is created only when
			// absent, and later becomes the receiver or sender of cash withdrawals.
			UserAccount cashUserAccount = userAccountDao.queryForId("cash");
			if (cashUserAccount == null) {
				cashUserAccount = new UserAccount();
				cashUserAccount.setId("cash");
				cashUserAccount.setType("cash");
				cashUserAccount.setBankName("Cash Spend");
				cashUserAccount.setUserId(user.getId());
				cashUserAccount.setName("cash");
				userAccountDao.createOrUpdate(cashUserAccount);
			}

			// update all transfers to 'bank' type
			List<UserAccount> userAccountList = userAccountDao.queryForAll();
			for (UserAccount userAccount : userAccountList) {
				String accountType = userAccount.getType();
				// The three transfer-style types, matched ignoring case, collapse into "bank";
				// other types are left untouched.
				if ("online-transfer".equalsIgnoreCase(accountType) ||
					"cheque".equalsIgnoreCase(accountType) ||
					"netbanking".equalsIgnoreCase(accountType)) {

					userAccount.setType("bank");
					userAccountDao.update(userAccount);
				}
			}

			UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(conn);
			List<UserTransaction> userTransactionList = userTransactionDao.getAllTxns();

			final ArrayList<UserTransaction> txnsToDelete = new ArrayList<>();
			final ArrayList<UserTransaction> txnsToUpdate = new ArrayList<>();

			SmsTransactionProcessor txnProcessor = new SmsTransactionProcessor(context, user);
			txnProcessor.initWithDao(userTransactionDao);

			for (UserTransaction userTransaction : userTransactionList) {

				boolean toDelete = false;
				boolean toUpdate = false;

				String msgType = userTransaction.getMsgType();
				String msgSubType = userTransaction.getMsgSubType();
				String txnType = userTransaction.getTxnType();
				String msgTemplateId = userTransaction.getMsgTemplateId();

				// Rows typed "duplicate-..." are skipped and are never updated or deleted.
				if (msgType != null && msgType.startsWith("duplicate-")) continue;

				if (userTransaction.isRealtime()) {
					// A stored duplicate of a realtime row is queued for deletion and its message
					// id is recorded under "txns_marked_for_delete". The realtime row is kept with
					// its realtime flag cleared.
					UserTransaction duplicateUserTransaction = userTransactionDao.findDuplicateForRealtime(userTransaction);
					if (duplicateUserTransaction != null) {
						txnsToDelete.add(duplicateUserTransaction);

						Utils.markForDelete(getContext(), "txns_marked_for_delete", duplicateUserTransaction.getMsgId());
						userTransaction.setRealtime(false);
						toUpdate = true;
					}
				} else {
					// A non-realtime row counts as deleted only when a realtime row earlier in the
					// list has already queued it. Deleted rows skip every rewrite below.
					for (UserTransaction deletedTransaction : txnsToDelete) {
						if (deletedTransaction.getId() == userTransaction.getId()) {
							toDelete = true;
							break;
						}
					}
				}

				if (!toDelete) {
					if ("debit-transaction".equalsIgnoreCase(msgType) &&
						"cash-withdrawal".equalsIgnoreCase(txnType)) {

						userTransaction.setMsgSubType("transfer-out");
						userTransaction.setReceiverAccountId(cashUserAccount.getId());
						userTransaction.setReceiverAccountType(cashUserAccount.getType());
						userTransaction.setReceiverName(cashUserAccount.getName());
						toUpdate = true;
					} else if ("credit-transaction".equalsIgnoreCase(msgType) &&
						"cash-withdrawal".equalsIgnoreCase(txnType)) {

						// A cash withdrawal stored as a credit becomes a debit transfer out, with
						// the cash account as sender.
						userTransaction.setMsgType("debit-transaction");
						userTransaction.setMsgSubType("transfer-out");
						userTransaction.setSenderAccountId(cashUserAccount.getId());
						userTransaction.setSenderAccountType(cashUserAccount.getType());
						userTransaction.setSenderName(cashUserAccount.getName());

						// Debits are kept negative: 500.0 becomes -500.0, while zero or negative
						// amounts stay as they are.
						if (userTransaction.getAmount() > 0) {
							Double signedAmount = -1.0 * userTransaction.getAmount();
							userTransaction.setAmount(signedAmount);
						}

						toUpdate = true;
					} else if ("cash-expense".equalsIgnoreCase(msgSubType)) {
						// Cash expense and cash income subtypes are split into a message type, a
						// generic subtype and a cash transaction type.
						userTransaction.setMsgType("debit-transaction");
						userTransaction.setMsgSubType("expense");
						userTransaction.setTxnType("cash-spend");
						toUpdate = true;
					}  else if ("cash-income".equalsIgnoreCase(msgSubType)) {
						userTransaction.setMsgType("credit-transaction");
						userTransaction.setMsgSubType("income");
						userTransaction.setTxnType("cash-income");
						toUpdate = true;
					}

					// The message type here is the one set just above; msgSubType is the value
					// read at the top of the loop.
					if ("credit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
						// A credit whose original subtype was an expense becomes income, and
						// "transfer-out" becomes "transfer-in". A row just recast from
						// "cash-income" matches neither and keeps "income".
						if ("cash-expense".equalsIgnoreCase(msgSubType) ||
							"expense".equalsIgnoreCase(msgSubType)) {

							userTransaction.setMsgSubType("income");
							toUpdate = true;
						} else if ("transfer-out".equalsIgnoreCase(msgSubType)) {
							userTransaction.setMsgSubType("transfer-in");
							toUpdate = true;
						}
					}

					// Rows from this template get their amount re-parsed from the message text. A
					// parsed 0.0 counts as no result and keeps the stored amount.
					if ("2c9f8ce54912d16f014917a59a3900a6".equalsIgnoreCase(msgTemplateId)) {
						try {
							double actualAmount = txnProcessor.getAmountFromMsg(userTransaction);
							if (actualAmount != 0.0 && actualAmount != userTransaction.getAmount()) {
								userTransaction.setAmount(actualAmount);
								toUpdate = true;
							}
						} catch (Exception e) {
							Log.e(TAG, "error processing txn: " + userTransaction.getMsg());
							if (toUpdate) {
								txnsToUpdate.add(userTransaction);
							}
							continue;
						}
					} else if ("2c9f8e9f4733f343014743ee5e801c14".equalsIgnoreCase(msgTemplateId)) {
						try {
							// The same applies to the date for this second template; a null result
							// keeps the stored date.
							Date txnDate = txnProcessor.getDateFromMsg(userTransaction);
							if (txnDate != null && !txnDate.equals(userTransaction.getTxnDate())) {
								userTransaction.setDate(txnDate);
								toUpdate = true;
							}
						} catch (Exception e) {
							Log.e(TAG, "error processing txn: " + userTransaction.getMsg());
							if (toUpdate) {
								txnsToUpdate.add(userTransaction);
							}
							continue;
						}
					}
					if (toUpdate) {
						txnsToUpdate.add(userTransaction);
					}
				}
			}

			// Updates run before deletes in one batch, so each realtime row is saved with its
			// cleared flag alongside the removal of its duplicate.
			userTransactionDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws SQLException {
					for (UserTransaction userTransaction : txnsToUpdate) {
						userTransactionDao.update(userTransaction);
					}

					for (UserTransaction userTransaction : txnsToDelete) {
						userTransactionDao.delete(userTransaction);
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "error applying patch - venus127", e);
		} finally {
			// This is set in finally, so the flag is stored whether the migration finished or
			// threw. The early return for a missing connection comes before the try and skips it.
			Utils.putBoolean(getContext(), "cash.mgmt.v12.first_load", true);
		}
	}
}
