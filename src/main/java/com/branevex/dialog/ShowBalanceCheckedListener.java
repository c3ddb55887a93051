/*
 * Logs "Touch Settings Show Balance" with the dialog's source whenever the attached switch
 * changes. The checked state itself is not logged; ProtectBalanceSaveListener writes it to
 * preferences.
 */
package com.branevex.dialog;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.activities.BaseActivity;

final class ShowBalanceCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ProtectBalanceDialogFragment fragment;

	ShowBalanceCheckedListener(final ProtectBalanceDialogFragment protectBalanceDialogFragment) {
		fragment = protectBalanceDialogFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Bundle params = new Bundle();
		params.putString("source", fragment.source);
		((BaseActivity) fragment.getActivity())
		.logEvent("Touch Settings Show Balance",
				params);
	}
}
