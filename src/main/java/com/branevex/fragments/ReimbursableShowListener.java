/*
 * Handles the request to show the reimbursable list from the reimbursed view. With staged
 * selections it sets isUndoPending and passes them to markNotReimbursed. With none, it replaces
 * the data layout with a new ReimbursementTransactionFragment at once.
 */
package com.branevex.fragments;

import com.branevex.activities.ReimbursementsActivity;
import com.branevex.whizlib.R;

final class ReimbursableShowListener
    implements ReimbursementsActivity.OnShowReimbursableListener
{
    final ReimbursedTransactionFragment fragment;

    ReimbursableShowListener(ReimbursedTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onShowReimbursable()
    {
        if(fragment.transactionsByPosition != null && fragment.transactionsByPosition.size() > 0)
        {
            // MarkNotReimbursedTask reads this flag when it finishes and performs the fragment
            // swap itself.
            fragment.isUndoPending = true;
            ReimbursedTransactionFragment.markNotReimbursed(fragment, ReimbursedTransactionFragment.getTransactionList(fragment));
        } else
        {
            ReimbursementTransactionFragment reimbursementtransactionfragment = new ReimbursementTransactionFragment();
            fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, reimbursementtransactionfragment).commit();
            return;
        }
    }
}
