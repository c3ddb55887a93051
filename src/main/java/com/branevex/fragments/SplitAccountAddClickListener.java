/*
 * Click handler that asks the split account transactions fragment to add a transaction, calling
 * addTxn with a null argument.
 */
package com.branevex.fragments;

import android.view.View;

final class SplitAccountAddClickListener
    implements android.view.View.OnClickListener
{

    final SplitAccountTransactionsFragment fragment;

    SplitAccountAddClickListener(SplitAccountTransactionsFragment splitaccounttransactionsfragment)
    {
        fragment = splitaccounttransactionsfragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.addTxn(null);
    }
}
