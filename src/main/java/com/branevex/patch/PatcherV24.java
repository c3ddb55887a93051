/*
 * Imports banks from banks.json, renames every non-cash account id to a bank-code prefix plus the
 * old id, and marks all accounts and transactions personal. It then replaces the category table
 * from category.json. Loaded banks are upserted and kept in a map keyed by id for the rename. The
 * rename runs in one batch and moves transactions to the new id alongside each account. Categories
 * are deleted and re-created in a batch only when the category file loaded.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PatcherV24 extends BasePatcher {
    public static final String TAG = "PatcherV24";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            BankDao bankDao = DaoFactory.getBankDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

            Bank[] banks = CryptoUtil.loadObject(getStorage(), "banks.json", Bank[].class);
            final Map<String, Bank> BANKS_MAP = new HashMap<>();
            // When no banks load, the map stays empty, so every account falls back to its bank
            // name for the prefix.
            if (banks != null) {
                for (Bank bank : banks) {
                    bankDao.createOrUpdate(bank);
                    BANKS_MAP.put(bank.getId(), bank);
                }
            }
            Log.i(TAG, "PatcherV24: Banks imported"); //NON-NLS

            final List<UserAccount> userAccounts = userAccountDao.queryForAll();

            userAccountDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (UserAccount userAccount : userAccounts) {
                        String accountId = userAccount.getId();

                        // The cash account keeps its fixed id and is skipped, matched ignoring
                        // case.
                        if (accountId.equalsIgnoreCase("cash")) continue;

                        Bank bank = null;
                        if (userAccount.getBankId() != null) {
                            bank = BANKS_MAP.get(userAccount.getBankId());
                        }

                        // The prefix is the bank's code when present, otherwise the account's bank
                        // name, otherwise "UNKNOWN".
                        String bankCode = (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) ? bank.getBankCode() : userAccount.getBankName();
                        if (StringUtils.isEmpty(bankCode)) bankCode = "UNKNOWN";

                        // Letters are uppercased and every non-letter run is dropped: a code "Ab1
                        // c" becomes "ABC", giving "ABC-acct7" for account "acct7".
                        String newAccountId = bankCode.toUpperCase().replaceAll("[^a-zA-Z]+", "") + "-" + accountId;
                        userAccountDao.updateAccountId(accountId, newAccountId, null, false);
                        // Transactions are re-pointed right after their account in the same batch,
                        // so both tables carry the new id together.
                        userTransactionDao.updateAccountIdForTransactions(accountId, newAccountId, null);
                    }

                    return null;
                }
            });

            userAccountDao.markAllAccountsPersonal();
            userTransactionDao.markAllTransactionsPersonal();

            final Category[] categorys = CryptoUtil.loadObject(getStorage(), "category.json", Category[].class);
            final CategoryDao categoryDao = DaoFactory.getCategoryDao(getConnection());

            categoryDao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    // Existing categories are wiped only when the file loaded, so a missing file
                    // leaves the table untouched rather than empty.
                    if (categorys != null) {
                        DeleteBuilder<Category, ?> deleteBuilder = categoryDao.deleteBuilder();
                        categoryDao.delete(deleteBuilder.prepare());

                        // Priority weights are filled in by Utils before each category is
                        // inserted.
                        List<Category> categoryList = Utils.populateUserOrderPriorityWeight(new ArrayList<Category>(Arrays.asList(categorys)));
                        for (Category category : categoryList.toArray(new Category[categoryList.size()])) {
                            categoryDao.create(category);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error marking user account and transactions as personal type", e);
        }
    }
}
