/*
 * Deletes the selected bill's snapshot file on a background thread, then dismisses the fragment's
 * progress dialog and hides the snapshot card.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.branevex.utils.StringUtils;

import java.io.File;

final class DeleteSnapshotTask extends AsyncTask {
    final UserBillsHistoryFragment fragment;

    DeleteSnapshotTask(final UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        final String snapShotPath = fragment.selectedBill.getSnapShotPath();
        // The path is cleared on the in-memory bill before the file check, so it ends empty even
        // when no file exists; no database write happens here.
        fragment.selectedBill.setSnapShotPath("");
        if (!StringUtils.isEmpty(snapShotPath)) {
            final File file = new File(snapShotPath);
            if (file.exists()) {
                file.delete();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        fragment.progressDialog.dismiss();
        UserBillsHistoryFragment.clearProgressDialog(fragment, null);
        fragment.paymentSnapshotsCard.setVisibility(View.GONE);
    }
}
