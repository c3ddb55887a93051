/*
 * Dismisses the duplicate-contact alert raised by SplitContactAdapter when its neutral button is
 * clicked; the stored adapter is never read.
 */
package com.branevex.adapters;

import android.content.DialogInterface;

final class ContactErrorDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final SplitContactAdapter adapter;

    ContactErrorDismissListener(SplitContactAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
