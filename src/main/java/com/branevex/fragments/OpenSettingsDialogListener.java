/*
 * Dialog button handler that dismisses the dialog and then opens the system Settings screen. It
 * starts the screen through the fragment's activity, which must still be attached when the button
 * is tapped.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsDialogListener implements DialogInterface.OnClickListener {

    final BaseFragment fragment;

    OpenSettingsDialogListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }
}
