/*
 * Shows spend transactions for one period by reusing the base transactions fragment, supplying
 * only the query, the header text and which extras are shown. The period comes from the base
 * class's begDate, endDate and periodType. setupViews writes the formatted period and a "Spend"
 * title.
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

public class PeriodTransactionsFragment extends BaseTransactionsFragment {

    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    protected final boolean showsCategoryIcon() {
        return false;
    }

    @Override
    protected final boolean showsCreditTotal() {
        return false;
    }

    @Override
    protected final boolean showsTransfersToggle() {
        return true;
    }

   @Override
   protected final List<UserTransaction> queryTransactions() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(connectionSource, true);
                Log.w("PeriodTxnsFragment", "fetching txns for period: "+begDate+" - "+endDate);
                // Before loadedOnce is set, only expense transactions are fetched; after that,
                // transfers in the period are included as well.
                return loadedOnce ? transactionDao.getExpenseOrTransferTxnList(begDate, endDate) :
                        transactionDao.getExpenseTxnList(begDate, endDate);
            } catch (Exception ex) {
                Log.e("PeriodTxnsFragment", "error initializing transactions for period: "+begDate+" - "+endDate, ex);
            }
        }
       // A missing connection or a failed query both give an empty list rather than null.
       return Collections.emptyList();
   }

    @Override
    protected final void setupViews() {
        // Skipped while detached, and the root view is made visible only after its texts are set.
        if (getActivity() != null) {
            txnCategory.setText(periodUtils.formatPeriod(periodType, begDate, endDate));
            txnTitle.setVisibility(View.VISIBLE);
            txnTitle.setText("Spend");
            updateAccountTag();
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }
    }



}
