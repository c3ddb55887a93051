/*
 * Saves edits to an account in the background, together with the accounts linked to it or just
 * unlinked from it, and relabels the affected transactions. updateAccount detaches unlinked
 * accounts, optionally changes the type (a card type detaches all linked accounts), re-parents the
 * remaining linked accounts under this one with its label and hide flag, saves them, and when
 * returnResult is set renames the account id in accounts, billers and transactions using
 * buildNewAccountId. onPostExecute then runs the listener and, depending on finishActivity and the
 * status view, finishes the activity, passing the new id back as aId with result code 2.
 */
package com.branevex.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.UserViewFilter;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Will update the account that is passed in to it using constructor, along with its linked and unlinked accounts
 * <p/>
 * Exit will be done upon calling {@link #onPostExecute(Object)}
 *
 * @see UserAccount
 */
public final class EditAccountTask extends AsyncTask<Void, Void, Void> {

    final BaseActivity activity;
    /**
     * When true the account id is rewritten to buildNewAccountId, and in the path without a status
     * view that id is returned to the caller.
     */
    final boolean returnResult;
    private final UserAccount account;
    /**
     * Replaces the last five characters of the id when returnResult is set.
     */
    private final String idSuffix;
    private final String type;
    private final TextView statusView;
    private final View progressView;
    /**
     * When true, type replaces the account's type before linked accounts are processed.
     */
    private final boolean updateType;
    /**
     * Set from the constructor's landlordTxns argument; forces transaction relabeling for the
     * account and every linked account, and enables the credit-card biller label update.
     */
    private final boolean relinkLabel;
    private boolean failed = false;
    /**
     * False leaves the activity open after a successful update; the nine-argument constructor
     * passes true.
     */
    private boolean finishActivity = true;
    /**
     * Called on the UI thread after a successful update, before any view changes; it must be set
     * before the task completes to be called.
     */
    private SyncCallback listener;

    @Override
    protected final Void doInBackground(Void[] params) {
        return updateAccount();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // On failure the listener is not called and the activity stays open.
        if (failed) {
            if (statusView != null) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                statusView.setText("Failed to update account!");
                statusView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        } else {
            if (listener != null) {
                listener.execute();
            }
            if (statusView != null) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                statusView.setText("Account has been updated successfully!");
                if (finishActivity) {
                    // With a status view no result is set here; EditAccountFinishRunnable receives
                    // this task after 500 ms.
                    statusView.postDelayed(new EditAccountFinishRunnable(this), 500L);
                }
            } else {
                if (finishActivity) {
                    if (returnResult) {
                        Bundle bundle = new Bundle();
                        // aId carries the id built from idSuffix, the same value used to rename
                        // the account when returnResult is set.
                        bundle.putString("aId", buildNewAccountId());
                        Intent i = new Intent();
                        i.putExtras(bundle);
                        activity.setResult(2, i);
                    }
                    activity.finish();
                }
            }
        }
    }

    /**
     * Same as the ten-argument constructor with finish set to true.
     */
    public EditAccountTask(BaseActivity activity, UserAccount account, boolean returnResult,
            String idSuffix, boolean updateType, String type, boolean landlordTxns,
            TextView status, View process) {
        this(activity, account, returnResult, idSuffix, updateType, type, landlordTxns, status,
                process, true);
    }

    public EditAccountTask(BaseActivity activity, UserAccount account, boolean returnResult,
            String idSuffix, boolean updateType, String type, boolean landlordTxns,
            TextView status, View process, boolean finish) {
        this.activity = activity;
        this.account = account;
        this.idSuffix = idSuffix;
        this.returnResult = returnResult;
        this.type = type;
        this.updateType = updateType;
        this.relinkLabel = landlordTxns;
        this.statusView = status;
        this.progressView = process;
        this.finishActivity = finish;
    }

    private Void updateAccount() {
        ConnectionSource connection = activity.getConnection();
        if (connection != null) {
            try {
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);

                // Label and hide flag are read once, before any changes, and copied to every
                // linked account in the relink loop.
                String label = account.getSystemLabel();
                boolean hideAllTxns = account.isHideAccountTxns();
                List<String> accountIds = new ArrayList<String>();
                List<String> relinkedAccountIds = new ArrayList<String>();
                List<String> businessAccountIds = new ArrayList<String>();
                List<UserAccount> accountsToSave = new ArrayList<UserAccount>();
                accountsToSave.add(account);

                String accountId = account.getId();
                // With returnResult the new id is queued, because the transactions are renamed to
                // it before markSystemLabelForAccountTransactions runs.
                if (returnResult) {
                    accountIds.add(buildNewAccountId());
                    if (this.relinkLabel) {
                        relinkedAccountIds.add(buildNewAccountId());
                    }
                } else {
                    accountIds.add(accountId);
                    if (this.relinkLabel) {
                        relinkedAccountIds.add(accountId);
                    }
                }

                List<UserAccount> unlinkAccounts = account.getUnlinkedAccounts();
                for (UserAccount acc : unlinkAccounts) {
                    // Each unlinked account is marked user-delinked and loses its parent; a
                    // business label falls back to personal and its transactions are relabeled
                    // below. Each one is saved right away.
                    acc.setUserDelinkedDC(true);
                    acc.setParentAccountId(null);
                    if ("business".equalsIgnoreCase(acc.getSystemLabel())) {
                        businessAccountIds.add(acc.getId());
                        acc.setSystemLabel("personal");
                    }
                    accountDao.update(acc);
                }

                List<UserAccount> linkedAccounts = account.getLinkedAccounts();
                if (updateType) {
                    account.setType(type);
                    // Switching to a credit-card or debit-card type detaches every linked account,
                    // and nulling the list skips the relink loop. Example: changing to debit-card
                    // with two linked accounts leaves both with no parent, visible and active.
                    if (("credit-card".equalsIgnoreCase(type) || "debit-card".equalsIgnoreCase(type))
                            && linkedAccounts != null && linkedAccounts.size() > 0) {
                        for (UserAccount acc : linkedAccounts) {
                            acc.setUserDelinkedDC(false);
                            acc.setParentAccountId(null);
                            acc.setHideAccountTxns(false);
                            acc.setAccountInactive(false);
                            if ("business".equalsIgnoreCase(acc.getSystemLabel())) {
                                businessAccountIds.add(acc.getId());
                                acc.setSystemLabel("personal");
                            }
                            accountDao.update(acc);
                        }
                        linkedAccounts = null;
                    }
                }

                if (businessAccountIds.size() > 0) {
                    txnDao.markSystemLabelForAccountTransactions(businessAccountIds,
                            "personal");
                }

                if (linkedAccounts != null && linkedAccounts.size() > 0) {
                    for (UserAccount acc : linkedAccounts) {
                        boolean relink = relinkLabel;
                        // An account not yet parented to this one is re-parented, and if its label
                        // differs its transactions are relabeled even when relinkLabel is false.
                        // Example: label business and a linked account labeled personal under
                        // another parent sends its id to relinkedAccountIds.
                        if (!account.getId().equalsIgnoreCase(acc.getParentAccountId())) {
                            acc.setParentAccountId(account.getId());
                            if (!label.equalsIgnoreCase(acc.getSystemLabel())) {
                                relink = true;
                            }
                        }
                        acc.setUserDelinkedDC(false);
                        acc.setSystemLabel(label);
                        acc.setHideAccountTxns(hideAllTxns);
                        accountsToSave.add(acc);
                        accountIds.add(acc.getId());
                        if (relink) {
                            relinkedAccountIds.add(acc.getId());
                        }
                    }
                }

                // The edited account comes first in this list, so it is saved under its old id
                // before the rename below.
                for (UserAccount acc : accountsToSave) {
                    accountDao.update(acc);
                }

                // The old id is replaced by the new one in account, biller and transaction rows,
                // in that order.
                if (returnResult) {
                    String newId = buildNewAccountId();
                    accountDao.updateAccountId(accountId, newId, null, false);
                    billerDao.updateAccountIdForUserBiller(accountId, newId);
                    txnDao.updateAccountIdForTransactions(accountId, newId, null);
                }

                if (relinkedAccountIds.size() > 0) {
                    // Relabels to the edited label the transactions of the account when
                    // relinkLabel is set and of each linked account marked for relinking.
                    txnDao.markSystemLabelForAccountTransactions(relinkedAccountIds, label);
                }

                if (relinkLabel && "credit-card".equalsIgnoreCase(account.getType())) {
                    // A failure here is only logged, so it does not mark the task failed.
                    try {
                        billerDao.updateUserBillerLabel(returnResult ? buildNewAccountId() : account.getId(), label);
                    } catch (SQLException ex) {
                        Log.e("EditAccountTask", "error updating linked user biller label", ex);
                    }
                }

                UserViewFilter.reload(activity);
                failed = false;
            } catch (Exception ex) {
                failed = true;
                Log.e("EditAccountTask", "error updating account", ex);
            }
        } else {
            failed = true;
        }
        return null;
    }

    // replaces the last five characters of the account id with the suffix
    final String buildNewAccountId() {
        // For example, id "acct-00012345" with suffix "99999" gives "acct-00099999". The suffix
        // may be any length, but exactly five characters are replaced; an id shorter than five
        // characters is replaced whole.
        StringBuilder newId = new StringBuilder(account.getId());
        newId.replace(Math.max(0, newId.length() - 5), newId.length(), idSuffix);
        return newId.toString();
    }

    public final void setListener(SyncCallback listener) {
        this.listener = listener;
    }
}
