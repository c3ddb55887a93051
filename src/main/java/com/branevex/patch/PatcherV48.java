/*
 * Runs three independent steps, each caught and logged on its own. It inserts the first category
 * from a stored JSON file if no category with its categoryId exists. It sets a fixed bank name on
 * every account of type "user" and marks each one unsynced. It replaces the payment template table
 * with templates from a stored JSON file.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.CategoryDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.CryptoUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV48 extends BasePatcher {

    public static final String TAG = "PatcherV48";

    @Override
    public void apply() {

        try {
            // import the split category if it does not exist
            Category[] categories = CryptoUtil.loadObject(getStorage(), "split_category.json", Category[].class);
            if (categories != null && categories.length > 0) {
                // Only the first entry of the file is used; any further entries are ignored.
                Category category = categories[0];
                CategoryDao categoryDao = DaoFactory.getCategoryDao(connectionSource);
                List<Category> existing = categoryDao.queryForEq("categoryId", category.getCategoryId());
                // Existence is checked on the categoryId column, so once that category exists the
                // import is skipped.
                if (existing == null || existing.isEmpty()) {
                    categoryDao.createOrUpdate(category);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error importing the split category", e);
        }

        try {
            // fix the bank name of user type account
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            // The accounts are read before the batch starts; the callable then writes each one
            // back.
            final List<UserAccount> list = userAccountDao.queryForEq("type", "user");

            // callBatchTasks runs all the updates as one batch instead of committing each row
            // separately.
            userAccountDao.callBatchTasks(new Callable<Object>() {

                @Override
                public Object call() throws SQLException {

                    for (UserAccount account : list) {
                        account.setBankName("MV-SPLIT-ACCOUNT");
                        account.setSynced(false);
                        userAccountDao.update(account);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error updating the bank name for user type accounts", e);
        }

        try {
            // reload payment templates
            PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(getStorage(), "payment_templates.json", PaymentTemplate[].class);
            if (paymentTemplates != null) {
                // Clearing happens only when the file was read, so a missing file keeps the
                // current templates.
                TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                for (PaymentTemplate paymentTemplate : paymentTemplates) {
                    paymentTemplateDao.createOrUpdate(paymentTemplate);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error importing payment templates Json", e);
        }

    }
}
