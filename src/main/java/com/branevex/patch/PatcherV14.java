/*
 * Recomputes stored account figures. Each account gets a trimmed bank name and a bank id from the
 * cached bank list, and credit cards have outstanding, available and limit remapped. Bank,
 * debit-card and credit-card accounts then replay transactions since their last balance update:
 * those on or before that day set the balance fields, and later ones are summed into adjusted
 * debit and credit totals. Each account is saved as soon as it is processed.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatcherV14 extends BasePatcher {

	public static final String TAG = "PatcherV14";

	@Override
	public void apply() {
		ConnectionSource conn = getConnection();
		if (conn == null) return;

		try {
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(conn);
			UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(conn);
			Date now = DateUtils.endOfDay(null);

			List<UserAccount> userAccounts = userAccountDao.queryForAll();
			// The map holds the same objects as userAccounts. A change made to a parent is saved
			// when it is made, and again when the loop reaches and updates that parent.
			Map<String, UserAccount> accountMap = new HashMap<>();
			for (UserAccount userAccount : userAccounts) {
				accountMap.put(userAccount.getId(), userAccount);
			}

			for (UserAccount userAccount : userAccounts) {
				String bankName = userAccount.getBankName();
				// Null becomes an empty string and other names are trimmed, so the cache lookup
				// matches names without surrounding spaces.
				bankName = (bankName != null) ? bankName.trim() : "";
				userAccount.setBankName(bankName);

				Bank bank = null;
				if (userAccount.getBankName() != null) {
					DataCache dataCache = DataCache.getInstance(context);
					bank = dataCache.getBanksByName().get(userAccount.getBankName());
				}

				if (bank != null) userAccount.setBankId(bank.getId());

				// The old outstanding moves into available, and outstanding becomes the negated
				// balance. For example, balance -3000 with outstanding 7000 gives available 7000,
				// limit 3000 + 7000 = 10000 and outstanding 3000.
				if ("credit-card".equalsIgnoreCase(userAccount.getType()) && userAccount.getCurrentOutstanding() != 0) {
					userAccount.setCurrentAvailable(userAccount.getCurrentOutstanding());

					double totalLimit = -1 * userAccount.getCurrentBalance() + userAccount.getCurrentOutstanding();
					userAccount.setCurrentTotalLimit(totalLimit);

					userAccount.setCurrentOutstanding(-1 * userAccount.getCurrentBalance());
				}

				if ("bank".equalsIgnoreCase(userAccount.getType()) ||
					"debit-card".equalsIgnoreCase(userAccount.getType()) ||
					"credit-card".equalsIgnoreCase(userAccount.getType())) {
					userAccount.setAdjustedDebit(0.0);
					userAccount.setAdjustedCredit(0.0);

					// Adjustments were reset just above, so an account with zero balance or no
					// update date ends with both at 0.0.
					if (userAccount.getCurrentBalance() != 0d && userAccount.getDateCurrentUpdated() != null) {
						double unprocessedDebits = 0.0;
						double unprocessedCredits = 0.0;

						List<UserTransaction> userTransactions = userTransactionDao.getTxnsByAccountId(userAccount.getId(), userAccount.getDateCurrentUpdated(), now);
						for (UserTransaction userTransaction : userTransactions) {
							// Transactions after the update day are not yet in the balance and are
							// summed. Earlier ones overwrite the balance fields, so the last one
							// in query order wins.
							if (DateUtils.isAfterDay(userTransaction.getTxnDate(), userAccount.getDateCurrentUpdated())) {
								if ("debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
									unprocessedDebits += userTransaction.getAmount();
								} else if ("credit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
									unprocessedCredits += userTransaction.getAmount();
								}
							} else {
								if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
									if (userTransaction.getOutstanding() != 0) {
										userAccount.setCurrentOutstanding(userTransaction.getOutstanding());
										userAccount.setCurrentBalance(-1 * userTransaction.getOutstanding());
									}

									if (userTransaction.getAvailableLimit() != 0) {
										userAccount.setCurrentAvailable(userTransaction.getAvailableLimit());
									}

									if (userTransaction.getCreditLimit() != 0) {
										userAccount.setCurrentTotalLimit(userTransaction.getCreditLimit());
									}

									// With both limits known, the balance is their difference:
									// available 4000 and limit 10000 give -6000, and a zero
									// outstanding then becomes 6000.
									if (userTransaction.getAvailableLimit() != 0 && userTransaction.getCreditLimit() != 0) {
										double currentBalance = userTransaction.getAvailableLimit() - userTransaction.getCreditLimit();
										userAccount.setCurrentBalance(currentBalance);

										if (userAccount.getCurrentOutstanding() == 0)
											userAccount.setCurrentOutstanding(-1 * userAccount.getCurrentBalance());
									}

									// A zero limit is filled from the other two figures: available
									// 4000 plus outstanding 6000 gives 10000.
									if (userAccount.getCurrentTotalLimit() == 0 &&
										userAccount.getCurrentOutstanding() != 0 && userAccount.getCurrentAvailable() != 0) {
										double limit = userAccount.getCurrentAvailable() + userAccount.getCurrentOutstanding();
										userAccount.setCurrentTotalLimit(limit);
									}

									// Likewise, a zero available becomes limit minus outstanding:
									// 10000 - 6000 = 4000.
									if (userAccount.getCurrentAvailable() == 0 &&
										userAccount.getCurrentOutstanding() != 0 && userAccount.getCurrentTotalLimit() != 0) {
										double available = userAccount.getCurrentTotalLimit() - userAccount.getCurrentOutstanding();
										userAccount.setCurrentAvailable(available);
									}
								} else {
									if (userTransaction.getBalance() != 0) {
										userAccount.setCurrentBalance(userTransaction.getBalance());

										// A balance read for a child account is copied to its
										// parent from the shared map. This also resets the
										// parent's adjustments and update date and saves the
										// parent at once.
										UserAccount parentAccount = null;
										String parentId = userAccount.getParentAccountId();
										if (parentId != null) {
											parentAccount = accountMap.get(parentId);
										}
										if (parentAccount != null) {
											parentAccount.setCurrentBalance(userTransaction.getBalance());
											parentAccount.setDateCurrentUpdated(userTransaction.getTxnDate());
											parentAccount.setAdjustedDebit(0.0);
											parentAccount.setAdjustedCredit(0.0);
											userAccountDao.update(parentAccount);
										}
									}
								}
							}
						}

						userAccount.setAdjustedCredit(unprocessedCredits);
						userAccount.setAdjustedDebit(unprocessedDebits);
					}
				}

				// Every account is saved, even one whose type matched no branch, since its bank
				// name and bank id may have changed.
				userAccountDao.update(userAccount);
			}
		} catch (Exception e) {
			Log.e(TAG, "error applying patch - venus128", e);
		} finally {
			// This is set in finally, so the flag is stored even when an exception stops the loop,
			// leaving earlier accounts saved and later ones unchanged.
			Utils.putBoolean(getContext(), "alert.v13.first_load", true);
		}
	}
}
