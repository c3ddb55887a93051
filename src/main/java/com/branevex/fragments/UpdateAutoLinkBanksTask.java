/*
 * Background task that writes the unlinked accounts dialog's autoLinkStates to the database.
 * onPreExecute shows the progress view on the UI thread. doInBackground updates only the
 * AutoLinkBank rows whose stored flag differs from the chosen state. onPostExecute then logs the
 * event and closes the dialog.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.AutoLinkBankDao;
import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.AutoLinkBank;

final class UpdateAutoLinkBanksTask extends AsyncTask<Void, Void, Void> {
    final UnlinkedAccountsDialogFragment unlinkedDialogFragment;

    UpdateAutoLinkBanksTask(UnlinkedAccountsDialogFragment unlinkedDialogFragment1) {
        unlinkedDialogFragment = unlinkedDialogFragment1;
    }

    @Override
    protected Void doInBackground(Void... aVoid) {
        return updateAutoLinkBanks();
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The event is logged, the progress view hidden and the dialog dismissed only while the
        // fragment is attached.
        if (unlinkedDialogFragment.getActivity() != null) {
            ((BaseActivity) unlinkedDialogFragment.getActivity()).logEvent("Unlink Account");
        }
        if (unlinkedDialogFragment.isAdded()) {
            if (unlinkedDialogFragment.progressView != null) {
                unlinkedDialogFragment.progressView.setVisibility(android.view.View.GONE);
            }
            // dismissAllowingStateLoss avoids the exception that dismiss would throw once the
            // activity has saved its state.
            unlinkedDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onPreExecute() {
        unlinkedDialogFragment.progressView.setVisibility(android.view.View.VISIBLE);
        super.onPreExecute();
    }

    // Stores the switch states for every account whose setting changed
    private Void updateAutoLinkBanks() {
        // With no connection nothing is written, but onPostExecute still logs and dismisses.
        if (unlinkedDialogFragment.getConnection() != null) {
            try {
                AutoLinkBankDao autoLinkBankDao = DaoFactory.getAutoLinkBankDao(unlinkedDialogFragment.getConnection());
                for (AutoLinkBank bank : autoLinkBankDao.queryForAll()) {
                    // Accounts missing from autoLinkStates are left alone. For the rest, a row is
                    // written only when the switch differs; for example, a stored true with the
                    // switch off writes false.
                    if (unlinkedDialogFragment.autoLinkStates.containsKey(bank.getAccountId())
                            && unlinkedDialogFragment.autoLinkStates.get(bank.getAccountId()).booleanValue()
                            != bank.isAutoLinkEnabled()) {
                        bank.setAutoLinkEnabled(unlinkedDialogFragment.autoLinkStates.get(bank.getAccountId()));
                        autoLinkBankDao.update(bank);
                    }
                }
            } catch (Exception e) {
                // Any failure ends the loop at that bank and is only logged.
                Log.e("BaseDialogFragment", "Error while updating auto link bank accounts", e);
            }
        }
        return null;
    }
}
