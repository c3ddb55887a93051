/*
 * Handles the PIN on/off switch. It compares the requested value with whether a passcode is
 * currently set. Only when they differ does it open the passcode-management screen and return
 * true, so the switch takes the new value. A request that matches the current state is refused
 * with false.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

final class PinToggleListener
    implements Preference.OnPreferenceChangeListener
{

    final SettingsFragment fragment;

    PinToggleListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj)
    {
        boolean flag = false;
        ((BaseActivity)fragment.getActivity()).logEvent("Touch Settings turn pin off");
        boolean flag1 = PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet();
        // obj must be a Boolean, as a switch preference supplies; any other type makes this cast
        // throw.
        boolean flag2 = ((Boolean)obj).booleanValue();
        if (flag2 != flag1)
        {
            int i;
            Intent intent;
            // i is 1 when a passcode exists and the switch goes off, and 0 when none exists and it
            // goes on. For example, a set PIN with obj false gives i = 1.
            if (flag1)
            {
                i = 1;
            } else
            {
                i = 0;
            }
            Bundle bundle = new Bundle();
            bundle.putString("source", "Passcode Set");
            bundle.putString("Action", "Done");
            ((BaseActivity)fragment.getActivity()).logEvent("Set PIN", bundle);
            intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
            intent.putExtra("type", i);
            // The same i serves as both the type extra and the request code, so the fragment sees
            // 0 or 1 in onActivityResult.
            fragment.startActivityForResult(intent, i);
            flag = true;
        }
        return flag;
    }
}
