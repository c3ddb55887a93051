/*
 * Starts the change-PIN flow from settings. It logs the tap, then logs a "Set PIN" event with
 * source "Passcode Change". Finally it opens the passcode-management screen with type 2 and a
 * prompt asking for the old passcode.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.branevex.activities.BaseActivity;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.whizlib.R;

final class ChangePinClickListener
    implements Preference.OnPreferenceClickListener
{

    final SettingsFragment fragment;

    ChangePinClickListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        ((BaseActivity)fragment.getActivity()).logEvent("Touch Settings change pin");
        Bundle bundle = new Bundle();
        bundle.putString("source", "Passcode Change");
        bundle.putString("Action", "Done");
        ((BaseActivity)fragment.getActivity()).logEvent("Set PIN", bundle);
        Intent intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("message", fragment.getString(R.string.passcode_enter_old_passcode));
        // Request code 2 returns to the fragment's onActivityResult. Type 2 here differs from the
        // 0 and 1 that PinToggleListener sends.
        fragment.startActivityForResult(intent, 2);
        return false;
    }
}
