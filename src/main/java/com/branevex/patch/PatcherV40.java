/*
 * Runs several fixes in order. It clears the forgot-passcode preferences, aligns the user-created
 * flag of type-1 billers with their linked account, and reloads the bank table. It then moves
 * accounts of six listed bank ids to one bank id with "SBIG"-prefixed account ids, reloads payment
 * templates, and starts IndexingService. Each data step has its own try block. An exception
 * outside those blocks skips everything after it, including starting the service.
 */
package com.branevex.patch;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.services.IndexingService;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV40 extends BasePatcher {
		
		public static final String TAG = "PatcherV40";

		@Override
		public void apply() {
			try {
				Utils.putBoolean(context, "IS_FORGOT_PASSCODE_MODE", false);
				Utils.putBoolean(context, "forgot_passcode_in_progress", false);
				Utils.putString(context, "forgot_passcode_email", null);

				// flag/unflag the credit card bills
				UserBillerDao billerDao = DaoFactory.getUserBillerDao(connectionSource);
				UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
				UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

				// Selects billers whose biller_type_id column is 1.
				List<UserBiller> userBillers = billerDao.queryForEq("biller_type_id", 1);
				try {
					for (UserBiller biller : userBillers) {
						if (StringUtils.isNotEmpty(biller.getAccountId())) {
							UserAccount account = userAccountDao.queryForId(biller.getAccountId());
							if (account != null) {
								// Only billers whose flag differs from their account's are
								// changed. The flag is copied from the account, marked not synced,
								// and then written.
								if (biller.isUserCreated() != account.isUserCreated()) {
									biller.setUserCreated(account.isUserCreated());
									biller.setSynced(false);
									billerDao.update(biller);
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error fixing the credit card account/biller settings", e);
				}

				// update bank list
				try {
					// The table is emptied before loading. If banks.json loads as null or throws,
					// the bank table is left empty.
					TableUtils.clearTable(connectionSource, Bank.class);
					Bank[] banks = CryptoUtil.loadObject(getStorage(), "banks.json", Bank[].class);
					if (banks != null) {
						BankDao bankDao = DaoFactory.getBankDao(connectionSource);
						for (Bank bank : banks) {
							bankDao.createOrUpdate(bank);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error importing payment templates Json", e);
				}

				//migrating the SBIG bank accounts to the new id format
				try {
					List<UserAccount> accounts =  userAccountDao.queryForAll();

					for( UserAccount account:accounts) {
						String bankId = account.getBankId();

						/*
						new sbi group bank id: 2c9f8ce54ceb6c69014cef3a18286a60
						old bank id:
						- 2c9f8ce549b344010149b8b13edd28d1
                        - 2c9f8003491942a101491e918c685780
                        - 2c9f8ce54919308901491dd5006c13a1
                        - 2c9f8ce54919308901491d7557b61336
                        - 2c9f8ce54919308901491dd3cb78139f
                        - 2c9f8ce54919308901491dc6b1e3138e
						 */
						if( !"2c9f8003491942a101491e918c685780".equals(bankId) &&
							!"2c9f8ce54919308901491d7557b61336".equals(bankId) &&
							!"2c9f8ce54919308901491dc6b1e3138e".equals(bankId) &&
							!"2c9f8ce54919308901491dd3cb78139f".equals(bankId) &&
							!"2c9f8ce54919308901491dd5006c13a1".equals(bankId) &&
							!"2c9f8ce549b344010149b8b13edd28d1".equals(bankId)) {
                            // Accounts with any other bank id, or none, are skipped.
                            continue;
                        }

						// Each account has its own try block, so one failed migration is logged
						// and the rest continue.
						try {
							// account belongs to SBI group so change the id its prefix and fields
							account.setBankId("2c9f8ce54ceb6c69014cef3a18286a60");
                            // The new bank id is saved first, under the old account id, before the
                            // id itself is changed.
                            userAccountDao.update(account);

							// construct previous and new account id
							String oldAccountId = account.getId();
                            // Replaces the first four characters of the old id with "SBIG", so
                            // "ABCD-x1234" becomes "SBIG-x1234". An id shorter than four
                            // characters throws, which is logged for that account after its bank
                            // id was already saved.
                            String newAccountId = "SBIG" + oldAccountId.substring(4);

							// update the account id for account, billers and transactions
                            userAccountDao.updateAccountId(oldAccountId, newAccountId, "SBI Group", true);
							// Billers and transactions that reference the old id are moved to the
							// new one, so their links to the account are kept.
							billerDao.updateAccountIdForUserBiller(oldAccountId, newAccountId);
							userTransactionDao.updateAccountIdForTransactions(oldAccountId, newAccountId, "SBI Group");
						} catch (Exception e) {
							Log.e(TAG, "error migrating SBI Group bank account:" + account.getId(), e);
						}
					}

                } catch(Exception e){
                    Log.e(TAG, "error migrating SBI Group bank accounts", e);
                }

				// update payment template list
				try {
					// As with banks, templates missing from the file are dropped, but a null load
					// keeps the stored ones.
					PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
					if (paymentTemplates != null) {
						TableUtils.clearTable(connectionSource, PaymentTemplate.class);
						PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
						for (PaymentTemplate template : paymentTemplates) {
							paymentTemplateDao.createOrUpdate(template);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error importing payment templates Json", e);
				}

				// start the indexing service
				Intent intent = new Intent(context, IndexingService.class);
				// Started last, after all the data changes above.
				context.startService(intent);

			} catch (Exception e) {
				Log.e(TAG,"error running the PatcherV40",e);
			}
		}
}
