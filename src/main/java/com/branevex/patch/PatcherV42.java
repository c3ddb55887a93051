/*
 * Moves accounts whose bank id is one of a fixed set of seven onto a single bank id, renames each
 * moved account's id to a fixed prefix plus the rest of the old id, and carries the new id into
 * billers and transactions. It then replaces the payment template table with templates read from a
 * stored JSON file and starts the indexing service. Each account, the migration as a whole, and
 * the template reload have their own try, so a failure in one does not stop the later steps.
 */
package com.branevex.patch;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.services.IndexingService;
import com.branevex.utils.CryptoUtil;

import java.util.List;

// Migration to move SBI group of bank's accounts to a specific bank-id
public class PatcherV42 extends BasePatcher {

    public static final String TAG = "PatcherV42";

    @Override
    public void apply() {
        try {
            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

            try {
                // All accounts are loaded up front and matched in memory against the listed bank
                // ids.
                List<UserAccount> userAccounts = userAccountDao.queryForAll();
                for(UserAccount userAccount : userAccounts) {
                    String bankId = userAccount.getBankId();
                    try {
                        // The target bank id is itself in the list, so accounts already carrying
                        // it are matched again; for an id that already starts with the prefix, the
                        // rewrite below yields the same id.
                        if("2c9f8003491942a101491e918c685780".equals(bankId)
                                || "2c9f8ce54919308901491d7557b61336".equals(bankId)
                                || "2c9f8ce54919308901491dc6b1e3138e".equals(bankId)
                                || "2c9f8ce54919308901491dd3cb78139f".equals(bankId)
                                || "2c9f8ce54919308901491dd5006c13a1".equals(bankId)
                                || "2c9f8ce549b344010149b8b13edd28d1".equals(bankId)
                                || "2c9f8ce54ceb6c69014cef3a18286a60".equals(bankId)) {

                            // fix bank id
                            userAccount.setBankId("2c9f8ce54ceb6c69014cef3a18286a60");
                            // The bank id is saved while the row still has its old id; the id
                            // rewrite follows.
                            userAccountDao.update(userAccount);

                            final String oldId = userAccount.getId();
                            // Keeps everything after the first four characters behind the fixed
                            // prefix, e.g. "ABCD1234" becomes the prefix plus "1234"; an id
                            // shorter than four characters throws here, and only this account is
                            // skipped through the inner catch.
                            final String newId = "SBIG"+oldId.substring(4);
                            // Account, billers and transactions are updated in that order; if a
                            // later call fails, the inner catch logs it and the earlier changes
                            // remain.
                            userAccountDao.updateAccountId(oldId, newId, "SBI Group", true);
                            userBillerDao.updateAccountIdForUserBiller(oldId, newId);
                            userTransactionDao.updateAccountIdForTransactions(oldId, newId, "SBI Group");

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error migrating SBI Group bank account:"+userAccount.getId(), e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error migrating SBI Group bank accounts", e);
            }

            try {
                // reload payment templates
                PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                if (paymentTemplates != null) {
                    // The table is cleared only after the file was read, so every row then comes
                    // from the file and templates absent from it are gone.
                    TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                    PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : paymentTemplates) {
                        paymentTemplateDao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }


            // Started even when the migration or the template reload failed, since their errors
            // were caught above.
            final Intent intent = new Intent(context, IndexingService.class);
            this.context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV40", e);
        }
    }
}
