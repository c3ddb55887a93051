/*
 * Opens the add-transaction screen preset with the current split group's id. It is started for a
 * result under request code 1, which returns to the group timeline fragment.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.AddNeoTransactionActivity;

final class SplitGroupAddClickListener
    implements android.view.View.OnClickListener
{

    final SplitGroupTimelineFragment fragment;

    SplitGroupAddClickListener(SplitGroupTimelineFragment splitgrouptimelinefragment)
    {
        fragment = splitgrouptimelinefragment;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("PROPERTY_SPLIT_GROUP_ID", fragment.groupId);
        fragment.startActivityForResult(intent, 1);
    }
}
