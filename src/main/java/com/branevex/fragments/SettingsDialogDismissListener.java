/*
 * Dialog button handler for the settings screen that only dismisses the dialog it is attached to.
 */
package com.branevex.fragments;

import android.content.DialogInterface;

final class SettingsDialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final SettingsFragment fragment;

    SettingsDialogDismissListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
