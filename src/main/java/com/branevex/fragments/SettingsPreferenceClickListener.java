/*
 * When the preference is clicked, opens the settings fragment's unlinked-accounts dialog and
 * returns false, so the click is not reported as handled.
 */
package com.branevex.fragments;

import android.preference.Preference;

final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SettingsPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment.showUnlinkedAccountsDialog(fragment);
        return false;
    }
}
