/*
 * Opens the transactions screen of one split account when clicked, passing the stored accountId as
 * PROPERTY_SPLIT_USER_ACCOUNT_ID. The activity and id are fixed at construction, so each row needs
 * its own listener instance.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;

final class SplitAccountOpenClickListener
    implements android.view.View.OnClickListener
{

    final SplitBalanceFragment fragment;
    final BaseActivity activity;
    final String accountId;

    SplitAccountOpenClickListener(SplitBalanceFragment splitbalancefragment, BaseActivity baseactivity, String s1)
    {
        fragment = splitbalancefragment;
        activity = baseactivity;
        accountId = s1;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, SplitAccountTransactionsActivity.class);
        intent.putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", accountId);
        activity.startActivity(intent);
    }
}
