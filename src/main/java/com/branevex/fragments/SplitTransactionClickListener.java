/*
 * Click handler bound to one split transaction. It hands that transaction and its month fragment
 * to the static openTransaction method. Each row keeps the transaction it was built with.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.SplitTransaction;

final class SplitTransactionClickListener
    implements android.view.View.OnClickListener
{

    final SplitAccountTransactionsOfAMonthFragment fragment;
    final SplitTransaction transaction;

    SplitTransactionClickListener(SplitAccountTransactionsOfAMonthFragment splitaccounttransactionsofamonthfragment, SplitTransaction splittransaction)
    {
        fragment = splitaccounttransactionsofamonthfragment;
        transaction = splittransaction;
    }

    @Override
    public final void onClick(View view)
    {
        SplitAccountTransactionsOfAMonthFragment.openTransaction(fragment, transaction);
    }
}
