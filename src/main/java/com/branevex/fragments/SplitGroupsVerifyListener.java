/*
 * Handles the Ok button of the verification alert. It starts phone number verification with source
 * "Split" for a result under request code 1, which returns to SplitGroupsFragment.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.PhoneNumberVerificationActivity;

final class SplitGroupsVerifyListener
    implements android.content.DialogInterface.OnClickListener
{

    final SplitGroupsAddClickListener listener;

    SplitGroupsVerifyListener(SplitGroupsAddClickListener splitgroupsaddclicklistener)
    {
        listener = splitgroupsaddclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(listener.fragment.getActivity(), PhoneNumberVerificationActivity.class);
        intent.putExtra("source", "Split");
        listener.fragment.startActivityForResult(intent, 1);
    }
}
