/*
 * Handles the Cancel button of the verification alert shown before creating a split group. It only
 * dismisses the alert, so no group is created.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class SplitGroupsCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final SplitGroupsAddClickListener listener;

    SplitGroupsCancelListener(SplitGroupsAddClickListener splitgroupsaddclicklistener)
    {
        listener = splitgroupsaddclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
