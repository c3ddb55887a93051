/*
 * Turns on automatic account linking for one bank and account type, then applies it to
 * transactions already waiting for an account. doInBackground stores an enabled AutoLinkBank row
 * and walks the notifications pending user input. For each ACCOUNT_MISSING notification whose
 * transaction matches the bank name and account type, it moves the transaction onto the account,
 * adds its amount to the account totals and marks the notification acted on. The failed flag is
 * set only in the background step and read in onPostExecute once that step has completed.
 * onPostExecute then shows a status message and finishes the activity on success.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.AutoLinkBankDao;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Takes no params, progress or result; the outcome reaches the UI only through failed.
 */
public class AutoLinkTask extends AsyncTask<Void, Void, Void> {
    private Bank bank;
    private UserAccount account;
    private String accountType;
    private View progressView;
    /**
     * Package-visible so AutoLinkFinisher can finish it.
     */
    final BaseActivity activity;
    private TextView statusView;
    /**
     * Set to true only when something outside the per-notification loop throws; an error on a
     * single notification leaves it false.
     */
    private boolean failed = false;

    public AutoLinkTask(BaseActivity activity, UserAccount account, Bank bank, String accountType, TextView statusView, View progressView) {
        this.bank = bank;
        this.account = account;
        this.activity = activity;
        this.accountType = accountType;
        this.statusView = statusView;
        this.progressView = progressView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Always returns null, because the result is carried by failed instead.
        return linkAccountToTransactions();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Logged on every completion, whether or not linking failed.
        activity.logEvent("Always Link Account");
        if (statusView != null) {
            if (progressView != null) {
                this.progressView.setVisibility(View.GONE);
            }
            statusView.setText(failed ? "Failed to link future transactions from this bank" : "Transaction has been updated successfully!");
            // With a status view, the success message stays visible for 500 ms before the activity
            // finishes. Without one, the activity finishes at once. On failure it stays open.
            if (!failed) {
                statusView.postDelayed(new AutoLinkFinisher(this), 500);
            }
        } else if (!failed) {
            activity.finish();
        }
    }

    /**
     * If the activity gives no connection, nothing is written and failed stays false, so
     * onPostExecute treats the run as a success.
     */
    private Void linkAccountToTransactions() {

        ConnectionSource connectionSource = activity.getConnection();

        if (connectionSource != null) {
            try {
                // One timestamp is shared by the rule row, every updated transaction and every
                // notification touched in this run.
                Date currentDate = new Date();
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
                AutoLinkBankDao autoLinkBankDao = DaoFactory.getAutoLinkBankDao(connectionSource);
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                UserNotificationDao userNotificationDao = DaoFactory.getUserNotificationDao(connectionSource);
                // The existing row is looked up by bank id and account type. Only a new row gets
                // the bank and creation date.
                AutoLinkBank autoLinkBank = autoLinkBankDao.getAutoLinkBankByBankId(bank.getId(), accountType, false);
                if (autoLinkBank == null) {
                    autoLinkBank = new AutoLinkBank();
                    autoLinkBank.setBankId(bank.getId());
                    autoLinkBank.setBankName(bank.getName());
                    autoLinkBank.setDateCreated(currentDate);
                }
                // New and existing rows both end up enabled for this account and account type
                // with a fresh modification date.
                autoLinkBank.setAccountId(account.getId());
                autoLinkBank.setAccountType(accountType);
                autoLinkBank.setAutoLinkEnabled(true);
                autoLinkBank.setDateModified(currentDate);
                // Saved before the notification loop, so the rule stays enabled even if every
                // later transaction update fails.
                autoLinkBankDao.createOrUpdate(autoLinkBank);
                List<UserNotification> notifications = userNotificationDao.getNotificationsPendingUserInput(null, null);
                // An explicit iterator is used so notifications whose transaction is gone can be
                // removed from the list while walking it.
                Iterator<UserNotification> notificationIterator = notifications.iterator();
                while (notificationIterator.hasNext()) {
                    try {
                        UserNotification userNotification = notificationIterator.next();
                        // Notifications of any other type are skipped untouched.
                        if (UserNotification.ACCOUNT_MISSING == userNotification.getType()) {
                            UserTransaction userTransaction = userTransactionDao.queryForId(userNotification.getTxnId());
                            // A notification whose transaction row no longer exists is deleted
                            // from the database and skipped.
                            if (userTransaction == null) {
                                notificationIterator.remove();
                                userNotificationDao.delete(userNotification);
                                continue;
                            }
                            // Both checks ignore case, and an empty or null bank name never
                            // matches. Example: a transaction with bank name "abc bank" matches
                            // bank "ABC Bank" only if the type inferred from its payment type also
                            // equals accountType ignoring case.
                            if (StringUtils.isNotEmpty(userTransaction.getBankName()) && userTransaction.getBankName().equalsIgnoreCase(bank.getName())
                                    && accountType.equalsIgnoreCase(Utils.inferAccountType(userTransaction.getPaymentType()))) {
                                userTransaction.setAccountId(account.getId());
                                userTransaction.setAccountType(account.getType());
                                userTransaction.setAccountName(account.getName());
                                // Any system label other than business, including null or empty,
                                // yields personal.
                                if (StringUtils.isNotEmpty(account.getSystemLabel()) && "business".equalsIgnoreCase(account.getSystemLabel())) {
                                    userTransaction.setSystemLabel("business");
                                } else {
                                    userTransaction.setSystemLabel("personal");
                                }
                                // Subtypes expense, reimbursement and transfer-out count as
                                // debits, and income and transfer-in count as credits; any other
                                // subtype leaves the totals unchanged. Example: a 250 expense on
                                // an account with total debit 1000 makes it 1250. The change is
                                // made on the UserAccount passed to the constructor, so the
                                // caller's object carries it too.
                                if ("expense".equalsIgnoreCase(userTransaction.getMsgSubType()) || "reimbursement".equalsIgnoreCase(userTransaction.getMsgSubType())
                                        || "transfer-out".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                    account.setTotalDebit(account.getTotalDebit() + userTransaction.getAmount());
                                } else if ("income".equalsIgnoreCase(userTransaction.getMsgSubType()) || "transfer-in".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                    account.setTotalCredit(account.getTotalCredit() + userTransaction.getAmount());
                                }
                                // Adjusted totals move only when the account allows it for this
                                // transaction, and the parent account, if one exists, gets the
                                // same adjustment.
                                if (account.canAdjustBalance(userTransaction)) {
                                    if ("expense".equalsIgnoreCase(userTransaction.getMsgSubType()) || "reimbursement".equalsIgnoreCase(userTransaction.getMsgSubType())
                                            || "transfer-out".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                        account.setAdjustedDebit(account.getAdjustedDebit() + userTransaction.getAmount());
                                    } else if ("income".equalsIgnoreCase(userTransaction.getMsgSubType()) || "transfer-in".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                        account.setAdjustedCredit(account.getAdjustedCredit() + userTransaction.getAmount());
                                    }
                                    String parentAccountId = account.getParentAccountId();
                                    if (parentAccountId != null) {
                                        // The parent is read fresh for each matched transaction
                                        // and saved at once, so several matches add up in the
                                        // database; a missing parent row is skipped.
                                        UserAccount parentAccount = userAccountDao.queryForId(parentAccountId);
                                        if (parentAccount != null) {
                                            if ("expense".equalsIgnoreCase(userTransaction.getMsgSubType()) || "reimbursement".equalsIgnoreCase(userTransaction.getMsgSubType())
                                                    || "transfer-out".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                                parentAccount.setAdjustedDebit(parentAccount.getAdjustedDebit() + userTransaction.getAmount());
                                            } else if ("income".equalsIgnoreCase(userTransaction.getMsgSubType()) || "transfer-in".equalsIgnoreCase(userTransaction.getMsgSubType())) {
                                                parentAccount.setAdjustedCredit(parentAccount.getAdjustedCredit() + userTransaction.getAmount());
                                            }
                                            userAccountDao.update(parentAccount);
                                        }
                                    }
                                }
                                // Saved on each match, so running totals are persisted after every
                                // linked transaction rather than once at the end.
                                userAccountDao.createOrUpdate(account);
                                userTransaction.setDateModified(currentDate);
                                userTransaction.setAutoLinkedUserAccount(true);
                                userTransactionDao.createOrUpdate(userTransaction);
                                userNotification.setUserActed(true);
                                userNotification.setUserDismissed(false);
                                userNotification.setDateModified(currentDate);
                                userNotificationDao.update(userNotification);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one notification is only logged. The loop goes on with the
                        // next one, and any writes already made for this notification stay.
                        Log.e(TAG, "Error while auto linking txn", e);
                    }
                }
            } catch (Exception e) {
                // Reached when a DAO lookup, the rule save or the notification query throws;
                // linking stops here.
                Log.e(TAG, "Error while auto linking txns", e);
                failed = true;
            }
        }
        return null;
    }

    private static final String TAG = AutoLinkTask.class.getSimpleName();
}
