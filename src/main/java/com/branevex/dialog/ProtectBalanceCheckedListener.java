/*
 * Logs "Touch Settings protect balance" with the dialog's source each time the attached switch
 * changes. The new checked state is neither logged nor stored here.
 */
package com.branevex.dialog;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.branevex.activities.BaseActivity;

final class ProtectBalanceCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ProtectBalanceDialogFragment fragment;

	ProtectBalanceCheckedListener(final ProtectBalanceDialogFragment protectBalanceDialogFragment) {
		fragment = protectBalanceDialogFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Bundle params = new Bundle();
		params.putString("source", fragment.source);
		((BaseActivity) fragment.getActivity()).logEvent(
				"Touch Settings protect balance", params);
	}
}
