/*
 * Keypad screen for setting, changing or removing the passcode, chosen by the "type" extra (0, 2
 * or 1); any other value ignores submissions. Setting needs two matching entries before
 * verifyRecoveryToken runs UpdatePasswordTask. Changing first checks the current passcode against
 * the passcode store and then switches to setting. Removing checks it and then runs the task with
 * null. With forced set, back does nothing.
 */
package com.branevex.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branevex.tasks.UpdatePinTryTask;
import com.branevex.whizlib.R;

public class PasscodeManagePasswordActivity extends AbstractPasscodeKeyboardActivity
{	
	private int mode = -1;
	private String firstEntry = null;
	private boolean forced = false;
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			mode = extras.getInt("type", -1);
			forced = extras.getBoolean("forced", false);
		}
	}
	
	@Override
	protected final void onPasscodeSubmitted()
	{
		String passcode = (pinDigit1.getText().toString())+
						(pinDigit2.getText().toString())+
						(pinDigit3.getText().toString())+
						pinDigit4.getText();
		
		// The fields are cleared right after they are read, so the next entry starts empty
		// whatever the outcome.
		resetPinFields();
		switch(mode)
		{
			case 0: // set a new passcode, entered twice
				if(firstEntry == null)
				{
					firstEntry = passcode;
					((TextView) findViewById(R.id.top_message)).setText(R.string.passcode_re_enter_passcode);
				}
				else
				{
					if(passcode.equals(firstEntry))
					{
						setResult(Activity.RESULT_OK);
						// RESULT_OK is set first; ResetTaskListener finishes the screen only if
						// the task succeeds.
						verifyRecoveryToken(passcode, true);
						firstEntry = null;
					}
					else
					{
						firstEntry = null;
						topMessage.setText(R.string.passcode_enter_passcode);
						showWrongPasscodeError();
					}
				}
				break;
			case 2: // change: verify the current passcode, then switch to setting a new one
				if(PasscodeLockManager.getInstance().getPasscodeStore().verify(passcode))
				{
					failedAttempts=0;
					new UpdatePinTryTask(PasscodeManagePasswordActivity.this).execute(true);
					topMessage.setText(R.string.passcode_enter_new_passcode);
					// The next two entries now go through the set flow above.
					mode = 0;
				}
				else
				{
					failedAttempts++;
					new UpdatePinTryTask(PasscodeManagePasswordActivity.this).execute(false);
					// For example, a fifth wrong try makes 5 >= 5, which shows the locked panel
					// along with the lock toast.
					accountLocked = (failedAttempts >= 5);
					if(accountLocked) showAccountLocked();
					showWrongPasscodeError();
				}
				break;
			case 1: // remove: verify the current passcode, then clear it
				if(PasscodeLockManager.getInstance().getPasscodeStore().verify(passcode))
				{
					setResult(Activity.RESULT_OK);					
					verifyRecoveryToken(null, true);
				}
				else
				{
					failedAttempts++;
					new UpdatePinTryTask(PasscodeManagePasswordActivity.this).execute(false);
					accountLocked = (failedAttempts >= 5);
					if(accountLocked) showAccountLocked();
					showWrongPasscodeError();
				}				
				break;
		}		
	}
	
	@Override	
	public void initializeView()
	{
		super.initializeView();
		
		// Unless the account is locked, the plain four-field layout is forced, even when recovery
		// mode was saved.
		if(accountLocked&&!forgotInProgress)
		{
			showAccountLocked();
		}
		else
		{
	    	resetPinHeader.setVisibility(View.GONE);

			extraPinDigit1.setVisibility(View.GONE);
			extraPinDigit2.setVisibility(View.GONE);
			
			unlockLayout.setVisibility(View.VISIBLE);
			accountLockedContainer.setVisibility(View.GONE);
			resetActionsContainer.setVisibility(View.GONE);	
			forgotPasscodeContainer.setVisibility(View.VISIBLE);			
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if(!forced)
		{
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
