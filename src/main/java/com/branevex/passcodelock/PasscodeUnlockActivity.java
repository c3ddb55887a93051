/*
 * Lock screen that checks the entered passcode against the passcode store and finishes with
 * RESULT_OK on a match. Wrong tries count toward a lock at 5, with tries-left warnings from 3. In
 * recovery mode it sends a six-digit code instead, and once that is verified it runs
 * UpdatePasswordTask. Back closes the screen for a preference lock; otherwise it locks the store
 * and opens the home screen.
 */
package com.branevex.passcodelock;

import android.content.Intent;
import android.widget.Toast;

import com.branevex.tasks.UpdatePinTryTask;
import com.branevex.utils.ForgotPasscodePrefs;
import com.branevex.whizlib.R;

public class PasscodeUnlockActivity extends AbstractPasscodeKeyboardActivity
{	
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		
		if(getIntent().getBooleanExtra("is_preference_lock", false))
		{
			super.onBackPressed();
		}
		else
		{
			PasscodeLockManager.getInstance().getPasscodeStore().lock();

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	@Override
	protected final void onPasscodeSubmitted()
	{
		String passcode = pinDigit1.getText().toString()+pinDigit2.getText().toString()+pinDigit3.getText().toString()+pinDigit4.getText();
		
		// Counted as failed before the check, then reset to zero on a match.
		failedAttempts++;
		new UpdatePinTryTask(PasscodeUnlockActivity.this).execute(false);		
		
		if(forgotInProgress)
		{
			submitVerificationCode(passcode + extraPinDigit1.getText().toString()+extraPinDigit2.getText().toString());
		}
		else
		{
			if(PasscodeLockManager.getInstance().getPasscodeStore().verify(passcode))
			{
				failedAttempts=0;
				new UpdatePinTryTask(PasscodeUnlockActivity.this).execute(true);
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				accountLocked = (failedAttempts >= 5);
				if(accountLocked)
				{
					showAccountLocked();
					Toast.makeText(context, getString(R.string.passcode_wrong_account_locked), Toast.LENGTH_LONG).show();
				}
				else
				{
					scheduleUiRefresh();
					// For example, 1 or 2 wrong tries show the plain message, 3 shows 2 left and 4
					// shows 1 left.
					if(failedAttempts<3)
						Toast.makeText(context, getString(R.string.passcode_wrong_passcode), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(context, getString(R.string.passcode_wrong_n_attempt_left, 5-failedAttempts), Toast.LENGTH_LONG).show();
				}
			}			
		}		
	}

	@Override
	protected final boolean supportsForgotPasscode()
	{
		return true;
	}

	@Override
	protected final void onRecoveryCompleted(String token)
	{
		// Clears the saved recovery state, then runs UpdatePasswordTask with the value
		// handleTaskResult passes.
		ForgotPasscodePrefs.saveForgotPasscodeState(context, false, null);				
		verifyRecoveryToken(token, false);
	}
}
