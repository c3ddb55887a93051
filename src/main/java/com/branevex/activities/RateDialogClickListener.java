/*
 * Button handler for the rating dialog: it dismisses the dialog, calls rateOnPlayStore(false) on
 * the host activity, stores the dialog's loadCount as "rate_prompt_response", and finishes the
 * activity when endContext is set.
 */
package com.branevex.activities;

import android.app.Dialog;
import android.view.View;

import com.branevex.Utils;

class RateDialogClickListener implements View.OnClickListener{
	final RateDialog rateDialog;
	final Dialog dialog;

	RateDialogClickListener(RateDialog rateDialog, Dialog dialog) {
		this.rateDialog = rateDialog;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		((BaseActivity)rateDialog.getActivity()).rateOnPlayStore(false);
		Utils.putInt(rateDialog.getActivity(), "rate_prompt_response", (int)rateDialog.loadCount);
		if (rateDialog.endContext) {
			rateDialog.getActivity().finish();
		}
	}
}
