/*
 * Gate for creating a split group. When the fragment has no meContact, an alert asks the user to
 * verify first: Ok leads to SplitGroupsVerifyListener and Cancel to SplitGroupsCancelListener.
 * Otherwise the create-group screen opens directly.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.whizlib.R;

final class SplitGroupsAddClickListener
    implements android.view.View.OnClickListener
{

    final SplitGroupsFragment fragment;

    SplitGroupsAddClickListener(SplitGroupsFragment splitgroupsfragment)
    {
        fragment = splitgroupsfragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (fragment.meContact == null)
        {
            (new android.app.AlertDialog.Builder(fragment.getActivity())).setTitle("Alert").setMessage(fragment.getResources().getString(R.string.alert_user_verification)).setPositiveButton("Ok", new SplitGroupsVerifyListener(this)).setNegativeButton("Cancel", new SplitGroupsCancelListener(this)).show();
            return;
        } else
        {
            fragment.openCreateGroup();
            return;
        }
    }
}
