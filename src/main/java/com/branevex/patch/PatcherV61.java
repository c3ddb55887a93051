/*
 * Imports billers and banks from stored JSON files into their tables, then refreshes the user's
 * referral state from the server. The two imports each have their own catch. Only a failure to get
 * a connection returns early and skips the referral step. The referral step reads the inherited
 * user field, which this class does not set.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.config.AppConfig;
import com.branevex.db.BankDao;
import com.branevex.db.BillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.User;
import com.branevex.utils.CryptoUtil;

import java.util.Date;

public class PatcherV61 extends BasePatcher {

    public static final String TAG = "PatcherV61";

    @Override
    public void apply() {

        try {
            connectionSource = getConnection();
            try {
                Biller billers[] = CryptoUtil.loadObject(getStorage(), "billers.json",
                        Biller[].class);
                if (billers != null) {
                    BillerDao billerDao = DaoFactory.getBillerDao(connectionSource);
                    for (Biller biller : billers) {
                        billerDao.createOrUpdate(biller);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing billers Json", e);
            }

            try {
                Bank banks[] = CryptoUtil.loadObject(getStorage(), "banks.json", Bank[].class);
                if (banks != null) {
                    BankDao bankDao = DaoFactory.getBankDao(connectionSource);
                    for (Bank bank : banks) {
                        bankDao.createOrUpdate(bank);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing banks Json", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV61", e);
            return;
        }

        // Failures in this block are logged and do not stop the patch.
        try {
            // The user must already be set on this patcher. When it is null, or the bank prefix
            // flag is on, the step does nothing.
            if (!AppConfig.bankPrefixEnabled && (connectionSource != null) && (user != null)) {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                // The count of credit and debit transactions is sent with the status check and
                // also stored on the user.
                int crDrTxn = userTransactionDao.getCreditDebitTxnCount();
                UserClient client = new UserClient(context, user);
                // A null reply leaves the user unchanged.
                User loanUser = client.checkReferrerStatus(user, crDrTxn);
                if (loanUser != null) {
                    Log.e(TAG, "Check Referrer Status response: " + loanUser.getReferralCode() + "/" + loanUser.isReferralEnabled());
                    boolean referralEnabledNotify = false;
                    // A notification is due only when referral goes from disabled locally to
                    // enabled on the server. A user who is already enabled gets none.
                    if (loanUser.isReferralEnabled() && !user.isReferralEnabled()) {
                        referralEnabledNotify = true;
                    }
                    // The referral fields and the created date are copied from the server reply,
                    // and the modified date is set to now.
                    user.setCrdrTxn(crDrTxn);
                    user.setReferralCode(loanUser.getReferralCode());
                    user.setReferralEnabled(loanUser.isReferralEnabled());
                    user.setReferralEnabledDate(loanUser.getReferralEnabledDate());
                    user.setDateModified(new Date());
                    user.setDateCreated(loanUser.getDateCreated());
                    UserDao userDao = DaoFactory.getUserDao(connectionSource);
                    // The notification is sent only after the user has been saved and set.
                    userDao.createOrUpdate(user);
                    setUser(user);
                    if (referralEnabledNotify) {
                        Utils.sendReferralNotification(context, connectionSource);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error checking referrer status", e);
        }

    }

}
