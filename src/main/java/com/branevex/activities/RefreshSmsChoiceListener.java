/*
 * Records the index of the tapped item in selectedOptionForRefreshSms and logs it. Each tap
 * overwrites the earlier choice, so the field holds the last selection.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.util.Log;

class RefreshSmsChoiceListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	
	RefreshSmsChoiceListener(final BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.e("WhizLib", "setSingleChoiceItems, which: " + which);
		baseActivity.selectedOptionForRefreshSms = which;
	}
}
