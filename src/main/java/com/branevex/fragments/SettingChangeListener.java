/*
 * Logs the event named by eventName whenever a setting changes, and always accepts the change by
 * returning true. With logSource set, the event carries source "settings". Otherwise the bundle is
 * empty, except for the preference titled "Show Cash Income/Wdl", whose new value is logged as
 * Enabled or Disabled.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;

final class SettingChangeListener
    implements Preference.OnPreferenceChangeListener
{

    final boolean logSource;
    final String eventName;
    final SettingsFragment fragment;

    SettingChangeListener(SettingsFragment settingsfragment, boolean flag, String s)
    {
        fragment = settingsfragment;
        logSource = flag;
        eventName = s;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj)
    {
        Bundle bundle;
        if (logSource)
        {
            bundle = new Bundle();
            bundle.putString("source", "settings");
        } else
        {
            bundle = new Bundle();
            // The title match ignores case and skips null titles. For the matching preference, obj
            // must be a Boolean or the cast throws.
            if (preference.getTitle() != null && preference.getTitle().toString().equalsIgnoreCase("Show Cash Income/Wdl"))
            {
                if (((Boolean)obj).booleanValue())
                {
                    bundle.putString("Action", "Enabled");
                } else
                {
                    bundle.putString("Action", "Disabled");
                }
            }
        }
        ((BaseActivity)fragment.getActivity()).logEvent(eventName, bundle);
        return true;
    }
}
