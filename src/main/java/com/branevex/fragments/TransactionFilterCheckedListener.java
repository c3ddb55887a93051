/*
 * Reacts to a change on the filter checkbox. It stores the new checked state in the fragment's
 * loadedOnce field, then calls startLoad so loading runs again.
 */
package com.branevex.fragments;

import android.widget.CompoundButton;

final class TransactionFilterCheckedListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    final BaseTransactionsFragment fragment;

    TransactionFilterCheckedListener(BaseTransactionsFragment basetransactionsfragment)
    {
        fragment = basetransactionsfragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        fragment.loadedOnce = flag;
        fragment.startLoad();
    }
}
