/*
 * Guards the auto-backup switch on the settings screen. The change is always refused, so the
 * switch value never flips here. Instead the touch is logged and a network connection is required.
 * Then the user is either asked to create a PIN or sent through the passcode unlock screen, and
 * its result reaches SettingsFragment under request code 10003. The fragment's backupRestored flag
 * is shared state that this listener reads and clears.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeUnlockActivity;

final class AutoBackupToggleListener
    implements Preference.OnPreferenceChangeListener
{

    final SettingsFragment fragment;

    AutoBackupToggleListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj)
    {
        // After a restore, the change is refused and backupRestored cleared, with no logging,
        // network check or PIN prompt.
        if (fragment.backupRestored)
        {
            SettingsFragment.resetBackupRestored(fragment, false);
        } else
        {
            Bundle bundle = new Bundle();
            bundle.putString("source", "settings");
            ((BaseActivity)fragment.getActivity()).logEvent("Touch Auto Backup", bundle);
            if (fragment.isNetworkConnected())
            {
                // With no PIN there is nothing to unlock. The user is offered
                // AutoBackupSetPinListener to create one, or AutoBackupCancelListener to back out.
                if (!PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet())
                {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle("Need Pin");
                    builder.setMessage("You need to set pin for the app in order to enable automatic backup of your data.");
                    builder.setPositiveButton("Set Pin", new AutoBackupSetPinListener(this));
                    builder.setNegativeButton("Cancel", new AutoBackupCancelListener(this));
                    builder.create().show();
                } else
                {
                    // The lock is forced before the unlock screen starts with is_preference_lock
                    // set, so passing the unlock screen is the step that follows every touch while
                    // online with a PIN set.
                    PasscodeLockManager.getInstance().getPasscodeLock().forceLock();
                    Intent intent = new Intent(fragment.getActivity(), PasscodeUnlockActivity.class);
                    intent.putExtra("is_preference_lock", true);
                    intent.addFlags(0x20000000);
                    fragment.startActivityForResult(intent, 10003);
                }
            } else
            {
                fragment.showConnectionDialog();
            }
        }
        // Returning false makes the preference framework discard the new value in every branch, so
        // the stored switch state is never changed by this listener.
        return false;
    }
}
