/*
 * Handles UpdatePasswordTask's outcome and hides the progress bar. On success it finishes the
 * screen, leaving recovery mode if needed. On a null or unsuccessful result it restores the
 * keypad, message and fields and shows a server-error toast.
 */
package com.branevex.passcodelock;

import android.view.View;
import android.widget.Toast;

import com.branevex.tasks.PostExecuteListener;
import com.branevex.tasks.UpdatePasswordResult;
import com.branevex.whizlib.R;

final class ResetTaskListener implements PostExecuteListener 
{
	final AbstractPasscodeKeyboardActivity activity;
	ResetTaskListener(AbstractPasscodeKeyboardActivity activity) 
	{
		this.activity = activity;
	}
	@Override
	public final void onPostResult(Object result)
	{
		if(activity.progressBar != null)activity.progressBar.setVisibility(View.INVISIBLE);
		if( ( result != null ) && ((UpdatePasswordResult)result).success )
		{
			Toast clear = null;
			String pwd = ((UpdatePasswordResult)result).password;
			// Only a null password outside recovery, as after removal with null, gets the cleared
			// toast; other successes finish silently.
			if(!activity.forgotInProgress && pwd==null)
				clear = Toast.makeText(activity, activity.getString(R.string.passcode_cleared), 
    							Toast.LENGTH_LONG);
			if(clear != null)
				clear.show();
			if(activity.forgotInProgress){
				activity.setForgotPasscodeMode(false);
 			}
			activity.finish();
		}
		else
		{
			activity.setKeypadEnabled(true);
			if (activity.forgotInProgress){
				activity.topMessage.setText(activity.getForgotModeMessage());
			}
			else
				activity.topMessage.setText(R.string.passcode_enter_passcode);
			activity.showToast(activity.getString(R.string.passcode_server_error));
			activity.resetPinFields();
		}			
	}
}
