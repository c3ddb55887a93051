/*
 * Logs "Touch Settings show income" with the dialog's source on every change of the attached
 * switch, whether made by the user or in code. The new state is written by
 * ProtectBalanceSaveListener, not here.
 */
package com.branevex.dialog;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.activities.BaseActivity;

final class ShowIncomeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ProtectBalanceDialogFragment fragment;

	ShowIncomeCheckedListener(final ProtectBalanceDialogFragment protectBalanceDialogFragment) {
		fragment = protectBalanceDialogFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Bundle params = new Bundle();
		params.putString("source", fragment.source);
		((BaseActivity) fragment.getActivity()).logEvent(
				"Touch Settings show income", params);
	}
}
