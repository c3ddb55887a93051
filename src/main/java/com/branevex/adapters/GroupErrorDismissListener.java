/*
 * Dismisses the alert that SplitContactAdapter shows when a group is chosen after individuals were
 * picked; the stored adapter is never read.
 */
package com.branevex.adapters;

import android.content.DialogInterface;

final class GroupErrorDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final SplitContactAdapter adapter;

    GroupErrorDismissListener(SplitContactAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
}
