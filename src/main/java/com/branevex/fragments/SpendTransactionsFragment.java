/*
 * Supplies the rows and header for the spend transaction list: queryTransactions loads expense
 * transactions between the inherited begDate and endDate, and setupViews shows the formatted
 * period with a fixed Spend title. The overridden flags return false for the credit total, the
 * category icon and the transfers toggle.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.Collections;
import java.util.List;

public class SpendTransactionsFragment extends BaseTransactionsFragment {

    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    protected final List<UserTransaction> queryTransactions() {
        // Starts as an empty list, so a missing connection or a failed query returns no rows
        // instead of null.
        List<UserTransaction> txns = Collections.emptyList();

        ConnectionSource conn = getConnection();
        if(conn != null) {
            try {

                UserTransactionDao dao = DaoFactory.getUserTransactionDao(conn, true);
                txns = dao.getExpenseTxnList(begDate, endDate);

            } catch (Exception e) {
                Log.e("BaseFragment", "error initializing spend transactions for period: " + begDate + " - " + endDate, e);
            }
        }
        return txns;
    }

    @Override
    protected final void setupViews() {
        // Returns early when the fragment is not attached; otherwise the root view is made visible
        // only after its labels are filled.
        if(getActivity() == null) {
            return;
        }

        txnCategory.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
        txnTitle.setVisibility(View.VISIBLE);
        txnTitle.setText("Spend");

        updateAccountTag();

        if(getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final boolean showsCreditTotal() {
        return false;
    }

    @Override
    protected final boolean showsCategoryIcon() {
        return false;
    }

    @Override
    protected final boolean showsTransfersToggle() {
        return false;
    }

    @Override
    public final String getPeriodLabel() {
        return "SPEND";
    }
}
