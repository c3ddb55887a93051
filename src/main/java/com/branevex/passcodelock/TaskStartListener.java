/*
 * Runs before UpdatePasswordTask: shows the progress bar if present and disables the keypad, which
 * ResetTaskListener re-enables on failure.
 */
package com.branevex.passcodelock;

import android.view.View;

import com.branevex.tasks.PreExecuteListener;

final class TaskStartListener implements PreExecuteListener
{
	final AbstractPasscodeKeyboardActivity activity;
	TaskStartListener(AbstractPasscodeKeyboardActivity activity) 
	{
		this.activity = activity;
	}
	@Override
	public final void onPreExecute()
	{
		if(activity.progressBar != null)activity.progressBar.setVisibility(View.VISIBLE);
		activity.setKeypadEnabled(false);
	}
}
