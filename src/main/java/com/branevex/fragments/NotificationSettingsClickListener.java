/*
 * Sends the user to the system settings screen for notification access. The action is picked by
 * platform version: accessibility settings on KitKat and older, and the notification listener
 * settings action on anything newer. The screen is started for a result under request code 101. A
 * device without a matching screen only gets a logged error.
 */
package com.branevex.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

final class NotificationSettingsClickListener implements Preference.OnPreferenceClickListener
{

    final SettingsFragment fragment;


    NotificationSettingsClickListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        // Stays false on every path, including the failure path, so the click is never reported as
        // handled.
        boolean flag = false;
        try
        {
            // SDK levels up to KitKat take this branch. Every newer level reaches one of the two
            // branches below, which build the same action.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
            {
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                fragment.startActivityForResult(intent, 101);
            } else
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent1 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                fragment.startActivityForResult(intent1, 101);
            } else
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                fragment.startActivityForResult(intent2, 101);
            }
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            // startActivityForResult throws this when no activity handles the action. The tap then
            // has no visible effect beyond this log line.
            Log.e("SettingsFragment", "Failed to launch ACCESSIBILITY from Settings", activitynotfoundexception);
        }
        return flag;
    }
}
