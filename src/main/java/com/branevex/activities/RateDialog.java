package com.branevex.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.branevex.whizlib.R;

/**
 * Asks the user to rate the app. loadCount is the app load it was shown on; endContext finishes
 * the hosting screen once the user goes to rate.
 */
public class RateDialog extends DialogFragment {
	long loadCount;
	boolean endContext;

	public static RateDialog newInstance(long loadCount, boolean endContext) {
		RateDialog rateDialog = new RateDialog();
		Bundle args = new Bundle();
		args.putLong("loadCount", loadCount);
		args.putBoolean("endContext", endContext);
		rateDialog.setArguments(args);
		return rateDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		loadCount = args != null ? args.getLong("loadCount") : 0;
		endContext = args != null && args.getBoolean("endContext");
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.rate_dialog);
		dialog.setTitle(R.string.rate_title);
		dialog.findViewById(R.id.rate_button).setOnClickListener(new RateDialogClickListener(this, dialog));
		dialog.findViewById(R.id.rate_later_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
