/*
 * Nulls the profile picture URI of every contact with one raw SQL update, then strips loan markers
 * from the sender names of loan transactions and saves the changed rows. Each step has its own
 * catch, so a failure in the first still lets the second run.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This applies the V52 patch over the database.
 * 
 */
public class PatcherV52 extends BasePatcher {

	public static final String TAG = "PatcherV52";

	@Override
	public void apply() {

		// update the contact table:
		// clear all existing profile pictures

		try {

			DaoFactory.getContactDao(connectionSource).executeRawNoArgs("UPDATE contact SET profile_picture_uri=null");

		} catch (Exception e) {
			Log.e(TAG, "error fixing contact profile picture uri", e);
		}

		try {

			// update the user transaction:
			// fix the sender names for all loan transactions

			final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
			final List<UserTransaction> loanTxns = userTransactionDao.getLoanTxns();
			// Rows come from the list read beforehand, and all updates run inside one ORMLite
			// batch call.
			userTransactionDao.callBatchTasks(new Callable<Object>() {

				@Override
				public Object call() throws Exception {

					for (UserTransaction ut : loanTxns) {

						if (StringUtils.isNotEmpty(ut.getSenderName())) {

							String name = ut.getSenderName().toLowerCase();
							// Matching uses the lowercased copy, but text is cut from the
							// original. Prefixes are tested first, so "Loan to Shop A settled"
							// becomes "Shop A settled" and "Rent settled" becomes "Rent".
							if (name.startsWith("loan from") || name.startsWith("loan to") || name.endsWith("settled")) {

								if (name.startsWith("loan from")) {
									ut.setSenderName(ut.getSenderName().substring("loan from".length()).trim());
								} else if (name.startsWith("loan to")) {
									ut.setSenderName(ut.getSenderName().substring("loan to".length()).trim());
								} else if (name.endsWith("settled")) {
									ut.setSenderName(ut.getSenderName().substring(0, name.length() - "settled".length()).trim());
								}

								// Only rewritten rows are marked unsynced and updated.
								ut.setSynced(false);
								userTransactionDao.update(ut);
							}
						}
					}

					return null;
				}
			});

		} catch (Exception e) {
			Log.e(TAG, "error fixing sender name for loan transactions", e);
		}
	}

}
