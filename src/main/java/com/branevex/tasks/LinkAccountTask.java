/*
 * Links one transaction to a user account on a background thread, then updates the screen or
 * closes it. The task either uses an account it was given, or, through the bank constructor, looks
 * up or creates an account whose id is built from the bank and the account number.
 * buildTransaction copies the account's identity onto the transaction and adds the amount to the
 * account's debit or credit totals. Where the account allows, it also adds the amount to the
 * adjusted totals of the account and of its parent, then saves the account, the transaction and
 * the matching notification. onPostExecute then either starts an AutoLinkTask for an existing
 * account, or shows a success message and finishes the activity half a second later.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;

import java.util.Date;

public final class LinkAccountTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible so LinkAccountFinisher can reach it and finish the activity.
     */
    final BaseActivity activity;

    private final TextView statusText;

    private final View statusView;

    private final UserTransaction transaction;

    /**
     * Id of the notification to mark as acted on; zero or below means there is none.
     */
    private int notificationId;

    /**
     * Set directly by the first constructor, or filled in by buildTransaction from the bank
     * details; while it is null the transaction is not touched.
     */
    private UserAccount account;

    /**
     * Only the first constructor sets this; when true, onPostExecute hands off to an AutoLinkTask
     * instead of showing the success message.
     */
    private boolean isExisting;

    /**
     * Used only when a new account is built from the bank, together with accountType and
     * accountNumber.
     */
    private String systemLabel;

    private String accountType;

    private String accountNumber;

    /**
     * Non-null only through the second constructor, which is what makes buildTransaction look up
     * or create the account.
     */
    private Bank bank;

    /**
     * Runs on the background thread and catches and logs every exception, so onPostExecute runs
     * the same way whether or not the writes worked.
     */
    private Void buildTransaction()
    {
        final ConnectionSource connection = this.activity.getConnection();
        try
        {
            // With no connection nothing is written, but the post-execute step still runs.
            if (connection != null)
            {
                final UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                if ((this.account == null) && (this.bank != null))
                {
                    this.account = new UserAccount();
                    if (StringUtils.isNotEmpty(this.bank.getBankCode()))
                    {
                        // The id is the upper-cased bank code, or the bank name when the code is
                        // empty, then "-x" and the account number. For example, code "abc" and
                        // number "1234" give "ABC-x1234". A row that already has that id is used
                        // as it is rather than replaced.
                        this.account.setId(this.bank.getBankCode().toUpperCase() + "-" + "x" + accountNumber);
                    }
                    else
                    {
                        // Same id scheme, using the bank name because the bank code is empty.
                        this.account.setId(this.bank.getName().toUpperCase() + "-" + "x" + accountNumber);
                    }
                    final UserAccount existingAccount = accountDao.queryForId(this.account.getId());
                    if (existingAccount != null)
                    {
                        this.account = existingAccount;
                    }
                    else
                    {
                        // Only a freshly built account takes the caller's type, label and bank
                        // details and is marked as user-created; a found row keeps its own values.
                        this.account.setType(accountType);
                        this.account.setBankName(this.bank.getName());
                        this.account.setSystemLabel(this.systemLabel);
                        this.account.setHideAccountTxns(false);
                        this.account.setUserId(activity.getUser().getId());
                        this.account.setName(bank.getName());
                        this.account.setBankId(bank.getId());
                        account.setUserCreated(true);
                        accountDao.createOrUpdate(this.account);
                        // The view filter is reloaded after the new account row exists.
                        UserViewFilter.reload(activity);
                    }
                }

                if (this.account != null)
                {
                    final UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(connection);
                    // The transaction takes the account's id, type, name and bank name, so for an
                    // existing account the stored values win over anything passed in.
                    this.transaction.setAccountId(this.account.getId());
                    this.transaction.setAccountType(this.account.getType());
                    this.transaction.setAccountName(this.account.getName());
                    this.transaction.setBankName(this.account.getBankName());
                    // Any label other than business, including a null or empty one, makes the
                    // transaction personal.
                    if (StringUtils.isNotEmpty(this.account.getSystemLabel())
                            && "business".equalsIgnoreCase(this.account.getSystemLabel()))
                    {
                        this.transaction.setSystemLabel("business");
                    }
                    else
                    {
                        this.transaction.setSystemLabel("personal");
                    }
                    // Expense, reimbursement and transfer-out count as debits, and income and
                    // transfer-in count as credits; any other subtype changes no total. For
                    // example, an expense of 250 on an account with a total debit of 1000 leaves
                    // it at 1250.
                    if ("expense".equalsIgnoreCase(this.transaction.getMsgSubType())
                            || "reimbursement".equalsIgnoreCase(this.transaction.getMsgSubType())
                            || "transfer-out".equalsIgnoreCase(this.transaction.getMsgSubType()))
                    {
                        this.account.setTotalDebit(this.account.getTotalDebit() + this.transaction.getAmount());
                    }
                    else if ("income".equalsIgnoreCase(this.transaction.getMsgSubType())
                            || "transfer-in".equalsIgnoreCase(this.transaction.getMsgSubType()))
                    {
                        this.account.setTotalCredit(this.account.getTotalCredit()
                                + this.transaction.getAmount());
                    }
                    // The adjusted totals move only when the account allows it for this
                    // transaction, using the same debit and credit split.
                    if (this.account.canAdjustBalance(this.transaction))
                    {
                        if ("expense".equalsIgnoreCase(this.transaction.getMsgSubType())
                                || "reimbursement".equalsIgnoreCase(this.transaction.getMsgSubType())
                                || "transfer-out".equalsIgnoreCase(this.transaction.getMsgSubType()))
                        {
                            this.account.setAdjustedDebit(this.account.getAdjustedDebit()
                                    + this.transaction.getAmount());
                        }
                        else if ("income".equalsIgnoreCase(this.transaction.getMsgSubType())
                                || "transfer-in".equalsIgnoreCase(this.transaction.getMsgSubType()))
                        {
                            this.account.setAdjustedCredit(this.account.getAdjustedCredit()
                                    + this.transaction.getAmount());
                        }
                        // check if needs to be adjusted on parent account also
                        final String parentAccountId = this.account.getParentAccountId();
                        // A parent id that no longer resolves to a row is skipped without error.
                        if (parentAccountId != null)
                        {
                            final UserAccount parentAccount = accountDao.queryForId(parentAccountId);
                            if (parentAccount != null)
                            {
                                if ("expense".equalsIgnoreCase(this.transaction.getMsgSubType())
                                        || "reimbursement".equalsIgnoreCase(this.transaction.getMsgSubType())
                                        || "transfer-out".equalsIgnoreCase(this.transaction.getMsgSubType()))
                                {
                                    parentAccount.setAdjustedDebit(parentAccount.getAdjustedDebit()
                                            + this.transaction.getAmount());
                                }
                                else if ("income".equalsIgnoreCase(this.transaction.getMsgSubType())
                                        || "transfer-in".equalsIgnoreCase(this.transaction.getMsgSubType()))
                                {
                                    parentAccount.setAdjustedCredit(parentAccount.getAdjustedCredit()
                                            + this.transaction.getAmount());
                                }
                                // The parent is saved here; the child account is saved below in
                                // both cases.
                                accountDao.update(parentAccount);
                            }
                        }
                    }
                    // Saved whether or not its totals changed, so a newly built account is written
                    // again, now with its totals.
                    accountDao.createOrUpdate(this.account);
                    // One timestamp is shared by the transaction and the notification, so both
                    // record the same modification time.
                    final Date now = new Date();
                    this.transaction.setDateModified(now);
                    transactionDao.createOrUpdate(this.transaction);
                    if (notificationId > 0)
                    {
						//mark the notification as acted on
                        final UserNotificationDao notificationDao = DaoFactory.getUserNotificationDao(connection);
                        // A missing notification row is ignored.
                        final UserNotification notification = notificationDao.queryForId(notificationId);
                        if (notification != null)
                        {
                            notification.setUserActed(true);
                            // Acting on the notification also clears any earlier dismissal.
                            notification.setUserDismissed(false);
                            notification.setDateModified(now);
                            notificationDao.update(notification);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are only logged; writes made before the failure are not undone here.
            Log.e("LinkAccountTask", "error linking the transaction with account", ex);
        }
        return (null);
    }

    /**
     * Links to an account the caller already has; bank, type, number and label stay null, so no
     * account is looked up or created.
     */
    public LinkAccountTask(final BaseActivity activity, final int notificationId,
                           final UserTransaction transaction, final UserAccount account,
                           final TextView statusText, final View statusView, boolean isExisting)
    {
        this.activity = activity;
        this.account = account;
        this.transaction = transaction;
        this.notificationId = notificationId;
        this.statusText = statusText;
        this.statusView = statusView;
        this.isExisting = isExisting;
    }

    /**
     * Links through bank details; the account starts null, so buildTransaction looks it up or
     * builds it, and isExisting stays false.
     */
    public LinkAccountTask(final BaseActivity activity, final int notificationId,
                           final UserTransaction transaction, final Bank bank, final String accountType,
                           final String accountNumber, final String systemLlabel,
                           final TextView statusText, final View statusView)
    {
        this.activity = activity;
        this.bank = bank;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.systemLabel = systemLlabel;
        this.transaction = transaction;
        this.notificationId = notificationId;
        this.statusText = statusText;
        this.statusView = statusView;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return buildTransaction();
    }

    @Override
    protected void onPostExecute(Void obj)
    {
        // For an existing account, the task ends by starting an AutoLinkTask with the account's
        // cached bank and an account type inferred from the transaction's payment type; no message
        // is shown and the activity is not finished here.
        if (isExisting)
        {
            final Bank bank = DataCache.getInstance(activity).getBanksById()
                    .get(account.getBankId());
            // If the bank is not in the cache, nothing further happens.
            if (bank != null)
            {
                new AutoLinkTask(activity, account, bank, Utils.inferAccountType(transaction.getPaymentType()),
                        statusText, statusView).execute();
            }
            return;
        }
        // Without a status text there is nothing to show, so the activity closes at once.
        if (this.statusText != null)
        {
            if (this.statusView != null)
            {
                this.statusView.setVisibility(View.GONE);
            }
            this.statusText.setText("Transaction has been updated successfully!");
            // The 500 ms delay leaves the message on screen before LinkAccountFinisher closes the
            // activity.
            this.statusText.postDelayed(new LinkAccountFinisher(this), 500L);
        }
        else
        {
            this.activity.finish();
        }
    }
}
