/*
 * Runs when the backup-now setting is tapped. It logs the tap and shows the connection dialog when
 * offline. When no PIN exists it asks the user to set one. Otherwise it forces the passcode lock
 * and opens the unlock screen, whose result reaches SettingsFragment under request code 10002. No
 * backup is started directly in this method.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeUnlockActivity;

final class BackupClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    final SettingsFragment fragment;

    BackupClickListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        ((BaseActivity)fragment.getActivity()).logEvent("Touch Settings backup now");
        if (fragment.isNetworkConnected())
        {
            // The Set Pin button leads to BackupSetPinListener, which reports back under request
            // code 3 instead of 10002.
            if (!PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet())
            {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("Need Pin");
                builder.setMessage("You need to set pin for the app in order to create a backup.");
                builder.setPositiveButton("Set Pin", new BackupSetPinListener(this));
                builder.setNegativeButton("Cancel", new BackupCancelListener(this));
                builder.create().show();
            } else
            {
                PasscodeLockManager.getInstance().getPasscodeLock().forceLock();
                Intent intent = new Intent(fragment.getActivity(), PasscodeUnlockActivity.class);
                intent.addFlags(0x20000000);
                intent.putExtra("is_preference_lock", true);
                fragment.startActivityForResult(intent, 10002);
            }
        } else
        {
            fragment.showConnectionDialog();
        }
        // Returning false reports the click as not handled here, leaving the preference's default
        // click handling in place.
        return false;
    }
}
