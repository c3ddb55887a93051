/*
 * Handles the request to switch from the reimbursement list to the reimbursed list for a
 * ReimbursementTransactionFragment, either at once or after its staged selections are saved.
 */
package com.branevex.fragments;

import com.branevex.activities.ReimbursementsActivity;
import com.branevex.whizlib.R;

final class ReimbursedShowListener
    implements ReimbursementsActivity.OnShowReimbursedListener
{
    final ReimbursementTransactionFragment fragment;

    ReimbursedShowListener(ReimbursementTransactionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onShowReimbursed()
    {
        // With pending selections they are marked reimbursed first, with showReimbursedOnFinish
        // set. With none, the view switches straight to the reimbursed list.
        if(fragment.transactionsByPosition != null && fragment.transactionsByPosition.size() > 0)
        {
            fragment.showReimbursedOnFinish = true;
            fragment.markReimbursed(fragment.getPositionedTransactions());
        } else
        {
            // Replacing R.id.data_layout swaps the whole content area to a fresh
            // ReimbursedTransactionFragment. Nothing is staged on this path, so no selection is
            // lost.
            ReimbursedTransactionFragment reimbursedtransactionfragment = new ReimbursedTransactionFragment();
            fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, reimbursedtransactionfragment).commit();
            return;
        }
    }
}
