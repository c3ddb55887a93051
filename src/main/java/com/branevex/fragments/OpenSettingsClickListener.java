/*
 * Dismisses the dialog and opens the system Settings screen with the android.settings.SETTINGS
 * action, started from the settings fragment's activity.
 */
package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    OpenSettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.getActivity().startActivity(new Intent("android.settings.SETTINGS"));
    }
}
