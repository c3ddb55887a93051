/*
 * Handles taps on the monthly split group timeline. A split transaction that already has a user
 * transaction id opens that transaction in the editor. One whose id is 0 opens
 * LinkTransactionDialog instead, with the split transaction id and the current screen name as the
 * source.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.SplitTransactionData;

final class SplitGroupMonthlyItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final SplitGroupMonthlyTimelineFragment fragment;

    SplitGroupMonthlyItemClickListener(SplitGroupMonthlyTimelineFragment splitgroupmonthlytimelinefragment)
    {
        fragment = splitgroupmonthlytimelinefragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // The tap position indexes fragment.transactions directly, so it must match the list's
        // item order.
        SplitTransactionData splittransactiondata = fragment.transactions.get(i);
        // A user transaction id of 0 marks a split transaction with no linked user transaction.
        if (splittransactiondata.getUserTransactionId() != 0L)
        {
            Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
            intent.putExtra("txnId", splittransactiondata.getUserTransactionId());
            intent.putExtra("source", "Split Group Monthly Timeline");
            fragment.startActivity(intent);
            return;
        } else
        {
            LinkTransactionDialog linktransactiondialog = new LinkTransactionDialog();
            Bundle bundle = new Bundle();
            bundle.putString("split_txn_id", splittransactiondata.getSplitTransaction().getSplitTransactionId());
            // The activity's screen name becomes the dialog's source argument.
            bundle.putString("source", ((BaseActivity)fragment.getActivity()).getScreenName());
            linktransactiondialog.setArguments(bundle);
            linktransactiondialog.show(fragment.getActivity().getSupportFragmentManager(), "split-link-txn-dialog");
            return;
        }
    }
}
