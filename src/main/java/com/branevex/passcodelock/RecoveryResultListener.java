/*
 * Receives the verification round's result, clears the busy flag and stores the result on the
 * activity. It is handled at once only while the activity is resumed; otherwise initializeView
 * handles it later, and a null result counts as a failure.
 */
package com.branevex.passcodelock;

import android.os.Bundle;

import com.branevex.tasks.LoadResult;
import com.branevex.tasks.PostExecuteListener;

final class RecoveryResultListener implements PostExecuteListener 
{
	final AbstractPasscodeKeyboardActivity activity;
	
	RecoveryResultListener(AbstractPasscodeKeyboardActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onPostResult(Object data)
	{
		activity.requestInProgress = false;
		activity.tokenResult = (LoadResult) data;
		if(activity.tokenResult==null)
		{
			Bundle event = new Bundle();
			event.putString("Action", "verify task failed");
			activity.logEvent("Forgot Passcode", event);
		}
		if(activity.isActivityResumed()) activity.handleTaskResult();
	}
}
