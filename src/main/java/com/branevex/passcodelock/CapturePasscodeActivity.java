/*
 * Keypad screen that collects a passcode and returns it unchecked to the caller as the "passcode"
 * result extra. Started with enter_forgot_mode, it begins recovery at once, using the given email
 * when there is one; with dont_send_pin_request set, it only fills the email.
 * only_show_forgot_mode makes the screen close after a failed request or on leaving recovery. Back
 * locks the passcode store and opens the home screen instead of returning.
 */
package com.branevex.passcodelock;

import android.content.Intent;
import android.os.Bundle;

import com.branevex.tasks.UpdatePinTryTask;
import com.branevex.utils.ForgotPasscodePrefs;
import com.branevex.utils.StringUtils;

public class CapturePasscodeActivity extends AbstractPasscodeKeyboardActivity
{	
	private boolean onlyShowForgotMode;
	
	@Override
	protected void onCreate(Bundle bundle) 
	{	
		super.onCreate(bundle);

		Intent i = getIntent();
		
		if(i.getBooleanExtra("enter_forgot_mode", false))
		{
			String email = null;
			if (i.hasExtra("user_email"))
				email = i.getStringExtra("user_email");
			
			onlyShowForgotMode = false;
			
			if (i.hasExtra("only_show_forgot_mode"))
				onlyShowForgotMode = i.getBooleanExtra("only_show_forgot_mode", false);

			boolean dontSendPinRequest = false;
			if (i.hasExtra("dont_send_pin_request"))
				dontSendPinRequest = i.getBooleanExtra("dont_send_pin_request", false);
			
			// An empty or missing email falls back to startRecovery, which uses the stored or
			// saved email.
			if (!StringUtils.isEmpty(email))
				requestRecoveryToken(email, dontSendPinRequest);
			else
				startRecovery();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		PasscodeLockManager.getInstance().getPasscodeStore().lock();

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	protected final void onPasscodeSubmitted()
	{		
		String passcode = pinDigit1.getText().toString()+pinDigit2.getText().toString()+pinDigit3.getText().toString()+pinDigit4.getText();

		// Every submission counts as a failed try before anything is checked.
		failedAttempts++;
		new UpdatePinTryTask(this).execute(false);
		
		if(forgotInProgress)
		{
			// In recovery mode, the four digits plus the two extra digits are sent as one
			// six-digit code.
			submitVerificationCode(passcode + extraPinDigit1.getText().toString()+extraPinDigit2.getText().toString());
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("passcode", passcode);
			setResult(RESULT_OK, data);
			finish();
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
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			// Saved recovery state is cleared only when the caller sets clear-forgot-mode; either
			// way, the value from handleTaskResult is returned as "passcode".
			if(intent.getBooleanExtra("clear-forgot-mode", false))
			{
				ForgotPasscodePrefs.saveForgotPasscodeState(this, false, null);
			}
		}
		Intent data = new Intent();
		data.putExtra("passcode", token);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected final void showForgotPasscodeView()
	{
		super.showForgotPasscodeView();
		if (onlyShowForgotMode)
			finish();
	}
	
	@Override
	protected final void onTokenRequestFailed(String message)
	{
    	if (onlyShowForgotMode)
    	{
    		super.onTokenRequestFailed("Request Failed. Enter correct email and check internet connectivity");
    		finish();
    	}
    	else
    	{
    		super.onTokenRequestFailed(message);
    	}
    }	
}
