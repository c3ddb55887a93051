/*
 * Base screen for a four-digit passcode keypad that subclasses turn into unlock, capture and
 * manage screens. It also runs a forgot-passcode recovery that ends in a six-digit code: the four
 * digits plus two extra fields. onCreate looks up views and wires the keypad, initializeData loads
 * the failed-try count, and initializeView picks the locked, recovery or plain layout from
 * accountLocked and forgotInProgress. Recovery has two DataLoadTask rounds: requestRecoveryToken
 * (LoadMode.ALL) asks for a code and submitVerificationCode (LoadMode.BY_KEY) checks it. Each
 * round sets pendingMode and requestInProgress, and handleTaskResult consumes tokenResult for the
 * pending round and then resets both.
 */
package com.branevex.passcodelock;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.client.UserClient;
import com.branevex.config.AppConfig;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.User;
import com.branevex.tasks.DataLoadTask;
import com.branevex.tasks.LoadMode;
import com.branevex.tasks.LoadResult;
import com.branevex.tasks.PostExecuteListener;
import com.branevex.tasks.PreExecuteListener;
import com.branevex.tasks.UpdatePasswordTask;
import com.branevex.tasks.UpdatePinTryTask;
import com.branevex.utils.ForgotPasscodePrefs;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public abstract class AbstractPasscodeKeyboardActivity extends BaseActivity
{	
	protected ImageView logoView;
	protected View resetActionsContainer;
	protected View forgotPasscodeContainer;
	protected Button resetLockButton;
	protected View accountLockedContainer;
	protected View unlockLayout;
	private String message;
	private boolean hasError;
	private Button forgotPasscodeButton;
    ProgressBar progressBar;
    private Button resendTokenButton; 
    private Button cancelResetButton;
    private ProgressDialog progressDialog;
    
    /**
     * Count of wrong passcode tries, loaded in initializeData. At 3 or more the wrong-passcode
     * toast warns how many tries are left, and at 5 or more the account is treated as locked.
     */
    public int failedAttempts = 0;
    
	@Override
	protected void onCreate(Bundle bundle) 
	{
		// The lookups below dereference their views right away, so the layout must already be in
		// place once super.onCreate returns.
		super.onCreate(bundle);
		// Restores recovery mode from a saved boolean, so a relaunch during recovery opens the
		// six-field code entry again.
		forgotInProgress = Utils.getBoolean(context, "forgot_passcode_in_progress", false);

        logoView = (ImageView) findViewById(R.id.passcode_logo);
		topMessage = (TextView) findViewById(R.id.top_message);        
		resetPinHeader = (TextView) findViewById(R.id.reset_pin_header);        
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		unlockLayout = findViewById(R.id.AppUnlockLinearLayout1);
		accountLockedContainer = findViewById(R.id.account_locked_container);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			hasError = extras.getBoolean("error");
			message = extras.getString("message");
			String email = extras.getString("email");
			// The intent's email only fills a user with no email; an existing email is never
			// replaced.
			if(StringUtils.isEmpty(getUser().getEmail()) && StringUtils.isNotEmpty(email))
			{
				getUser().setEmail(email); 
			}
		}

		if(message != null)
		{
			topMessage.setText(message);
		}
		else
		{
			topMessage.setText(R.string.passcode_enter_passcode);
		}		
		
		// Every pin field shares these filters: at most one character, then the digit filter. The
		// array must exist before initializeView calls configurePinField.
		pinInputFilters = new InputFilter[2];
		pinInputFilters[0] = new InputFilter.LengthFilter(1);
		pinInputFilters[1] = pinInputFilter;
		
		pinDigit1 = (EditText) findViewById(R.id.pincode_1);
		pinDigit2 = (EditText) findViewById(R.id.pincode_2);
		pinDigit3 = (EditText) findViewById(R.id.pincode_3);
		pinDigit4 = (EditText) findViewById(R.id.pincode_4);
		extraPinDigit1 = (EditText) findViewById(R.id.extra_pincode_1);
		extraPinDigit2 = (EditText) findViewById(R.id.extra_pincode_2);

		findViewById(R.id.button0).setOnClickListener(clickListener);
		findViewById(R.id.button1).setOnClickListener(clickListener);		
		findViewById(R.id.button2).setOnClickListener(clickListener);
		findViewById(R.id.button3).setOnClickListener(clickListener);
		findViewById(R.id.button4).setOnClickListener(clickListener);
		findViewById(R.id.button5).setOnClickListener(clickListener);
		findViewById(R.id.button6).setOnClickListener(clickListener);
		findViewById(R.id.button7).setOnClickListener(clickListener);
		findViewById(R.id.button8).setOnClickListener(clickListener);
		findViewById(R.id.button9).setOnClickListener(clickListener);
		findViewById(R.id.button_erase).setOnClickListener(new ClearFieldListener(this));

		forgotPasscodeButton = (Button) findViewById(R.id.forgot_passcode_btn);
		if(forgotPasscodeButton != null)
		{
			// Subclasses that return true keep the forgot-passcode button; for the rest it is
			// hidden.
			if(supportsForgotPasscode())
			{
				forgotPasscodeButton.setOnClickListener(new RetryClickListener(this));
			}
			else
			{
				forgotPasscodeButton.setVisibility(View.GONE);
			}
		}

		forgotPasscodeContainer = findViewById(R.id.forgot_passcode_btn_container);
		resetActionsContainer = findViewById(R.id.reset_passcode_actions_container);
		cancelResetButton = (Button) findViewById(R.id.cancel_reset_btn);
		cancelResetButton.setOnClickListener(new ClearClickListener(this));

		resetLockButton = (Button) findViewById(R.id.reset_lock_btn);
		if(resetLockButton != null)
		{
			resetLockButton.setOnClickListener(new CancelClickListener(this));
		}
		resendTokenButton = (Button) findViewById(R.id.resend_token_btn);
		resendTokenButton.setOnClickListener(new SubmitClickListener(this));
	}
	
	/**
	 * Starts recovery without a new email, so the user's email or the one saved with the recovery
	 * state is used.
	 */
	protected final void startRecovery()
    {
		requestRecoveryToken(null, false);
	}
	
	/**
	 * The email argument is taken only when the user has none. With dontSendPinRequest true, that
	 * is all this does: no dialog, no event and no request.
	 */
	protected final void requestRecoveryToken(final String email, final boolean dontSendPinRequest)
	{
		User user = getUser();
		if(StringUtils.isEmpty(user.getEmail()) && StringUtils.isNotEmpty(email))
		{
			user.setEmail(email); 
		}
		
		if(!dontSendPinRequest)
		{
			// Falls back to the email saved with the forgot-passcode state when the user still has
			// none.
			if(StringUtils.isEmpty(user.getEmail()) && StringUtils.isNotEmpty(ForgotPasscodePrefs.loadForgotPasscodeEmail(this)))
				user.setEmail(ForgotPasscodePrefs.loadForgotPasscodeEmail(this));
			
			// pendingMode must be set before showProgressDialog, which picks its text from it, and
			// before the task runs, so that handleTaskResult knows which round finished.
			pendingMode = LoadMode.ALL;
			showProgressDialog();
			Bundle event = new Bundle();
			event.putString("Action", "Init");
			logEvent("Forgot Passcode", event);

			DataLoadTask task = new DataLoadTask(new UserClient(context, getUser()), pendingMode);

			task.setPostExecuteListener(new TokenCallback(this));		
			// Stays true until the result arrives. While it is set, initializeView shows the
			// progress dialog again.
			requestInProgress = true;
			task.execute();
		}		
	}
	
    /**
     * A null or empty message falls back to the generic submit error.
     */
    protected void onTokenRequestFailed(String message)
    {
    	String msg = message;
    	if(StringUtils.isEmpty(message))
    		msg = getString(R.string.recover_passcode_submit_error);
		Utils.showErrorToast(context, msg, 1);
		Bundle event = new Bundle();
		event.putString("Action", "get token failed");
		logEvent("Forgot Passcode", event);
    }

	/**
	 * Leaves recovery mode and clears its saved state, then restores the plain four-field entry
	 * with the logo and the forgot-passcode button.
	 */
	protected void showForgotPasscodeView()
	{
		setForgotPasscodeMode(false);
		unlockLayout.setVisibility(View.VISIBLE);
		accountLockedContainer.setVisibility(View.GONE);
		forgotPasscodeContainer.setVisibility(View.VISIBLE);	
		resetActionsContainer.setVisibility(View.GONE);
		logoView.setVisibility(View.VISIBLE);
    	resetPinHeader.setVisibility(View.GONE);
    	

		if(message != null)
		{
			topMessage.setText(message);
		}
		else
		{
			topMessage.setText(R.string.passcode_enter_passcode);
		}		

		resetPinFields();
	}
	
	/**
	 * Cancels a running recovery and goes back to plain passcode entry.
	 */
	final void clearPasscode()
	{
		showForgotPasscodeView();
	}

	static void setRequestInProgress(AbstractPasscodeKeyboardActivity activity, boolean inProgress)
	{
		activity.requestInProgress = inProgress;
	}

	protected boolean supportsForgotPasscode()
	{
		return false;
	}
	
	protected abstract void onPasscodeSubmitted();
	
	private View.OnClickListener clickListener = new KeypadClickListener(this);	
	private InputFilter pinInputFilter = new DigitInputFilter(this);	
	private View.OnTouchListener passwordTouchListener = new ClearOnTouchListener(this);
	protected InputFilter[] pinInputFilters = null;	
	protected EditText pinDigit1 = null;
	protected EditText pinDigit2 = null;
	protected EditText pinDigit3 = null;
	protected EditText pinDigit4 = null;
	
	protected EditText extraPinDigit1 = null;
	protected EditText extraPinDigit2 = null;
	
	protected TextView topMessage = null;
	protected TextView resetPinHeader = null;

	boolean forgotInProgress = false;
	boolean accountLocked = false;
	boolean requestInProgress = false;
	/**
	 * 0 means no recovery round is pending; otherwise it holds LoadMode.ALL or LoadMode.BY_KEY for
	 * the round in flight.
	 */
	private int pendingMode = 0;
	/**
	 * Result of the last recovery task, held until handleTaskResult consumes it. It stays set when
	 * it arrives while the activity is not resumed.
	 */
	LoadResult tokenResult = null;
	
	private void configurePinField(EditText pinDigit)
	{
		// TYPE_NULL keeps the system keyboard from editing the field, so the field is filled by
		// code rather than typed. The transformation masks each digit.
		pinDigit.setInputType(InputType.TYPE_NULL);
		pinDigit.setFilters(pinInputFilters);			
		pinDigit.setOnTouchListener(passwordTouchListener);			
		pinDigit.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	@Override
	protected void initContentView() 
	{
		setContentView(R.layout.app_passcode_keyboard);			
	}

	@Override
	protected void initializeData() 
	{
		super.initializeData();
		try 
		{
			// The try count is stored as text under pin.try.count; a missing row counts as zero.
			AppProperty attempt = DaoFactory.getAppPropertyDao(getConnection()).queryForId("pin.try.count");
			failedAttempts = (attempt!=null) ? Integer.valueOf(attempt.getValue()) : 0;
			// Five or more tries, for example a stored "5", mark the account locked. A non-numeric
			// value throws and is caught below, leaving both fields as they were.
			accountLocked = (failedAttempts>=5);
		} 
		catch (Exception e)
		{
			// counter could not be read; keep the current values
		}
	}
	
	@Override	
	public void initializeView()
	{
		super.initializeView();
		
		if(accountLocked)
			cancelResetButton.setVisibility(View.GONE);
		else
			cancelResetButton.setVisibility(View.VISIBLE);

		configurePinField(pinDigit1);
		configurePinField(pinDigit2);
		configurePinField(pinDigit3);
		configurePinField(pinDigit4);		
		configurePinField(extraPinDigit1);
		configurePinField(extraPinDigit2);		

		// Locked and not recovering shows only the locked panel. Recovering shows six fields, the
		// reset actions and the recovery message. Otherwise the plain four-field entry is shown.
		if(accountLocked&&!forgotInProgress)
		{
			showAccountLocked();
		}
		else if(forgotInProgress)
		{
			extraPinDigit1.setVisibility(View.VISIBLE);
			extraPinDigit2.setVisibility(View.VISIBLE);
			
			unlockLayout.setVisibility(View.VISIBLE);
			accountLockedContainer.setVisibility(View.GONE);
			resetActionsContainer.setVisibility(View.VISIBLE);	
			forgotPasscodeContainer.setVisibility(View.GONE);

			topMessage.setText(getForgotModeMessage());
			logoView.setVisibility(View.GONE);
			
			resetPinHeader.setVisibility(AppConfig.bankPrefixEnabled?View.VISIBLE:View.GONE);
			
			// With bankPrefixEnabled, the header switches to the account-locked text when the
			// account is locked.
			if(AppConfig.bankPrefixEnabled&&accountLocked)resetPinHeader.setText(R.string.account_locked);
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
		
		// A round still running gets its dialog back; a result that arrived while the activity was
		// not resumed is handled now.
		if(requestInProgress)
		{
			showProgressDialog();			
		}
		else if(tokenResult != null)
		{
			handleTaskResult();
		}
		
		// The error flag from the intent shows the wrong-passcode toast and queues a UI refresh
		// once the layout is set.
		if(hasError)
		{
			showWrongPasscodeError();
			scheduleUiRefresh();
		}
	}

	private void showProgressDialog() {
		// Nothing is shown while no round is pending. An earlier dialog is dismissed first, so two
		// dialogs from this method never stack.
		if(pendingMode != 0)
		{
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}	
			progressDialog = null;
			if(pendingMode == LoadMode.ALL)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.recover_passcode_progress_submit_msg));
				progressDialog.show();
			}
			else if(pendingMode == LoadMode.BY_KEY)
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.recover_passcode_progress_verify_msg));
				progressDialog.show();
			}
		}
	}

	/**
	 * Success is a result that trims to "1", for example " 1"; null, empty or any other text is a
	 * failure. tokenResult and pendingMode are reset at the end so that a later initializeView
	 * does not handle the same result again.
	 */
	final void handleTaskResult() 
	{
		this.requestInProgress = false;
		if(progressDialog != null)progressDialog.dismiss();
		String result = tokenResult != null ? tokenResult.result : null;
		if(pendingMode == LoadMode.ALL)
		{
			if(StringUtils.isNotEmpty(result) && (result.trim().equalsIgnoreCase("1")))
			{
				Toast.makeText(context, getString(R.string.recover_passcode_submit_success), Toast.LENGTH_SHORT).show();
				// Entering recovery mode saves it with the user's email, and resetPinFields below
				// then shows the two extra fields.
				setForgotPasscodeMode(true);				
				
				resetPinHeader.setVisibility(AppConfig.bankPrefixEnabled?View.VISIBLE:View.GONE);
				if(AppConfig.bankPrefixEnabled&&accountLocked)resetPinHeader.setText(R.string.account_locked);
				
				forgotPasscodeContainer.setVisibility(View.GONE);
				resetActionsContainer.setVisibility(View.VISIBLE);
				unlockLayout.setVisibility(View.VISIBLE);
				accountLockedContainer.setVisibility(View.GONE);

				String msg = getForgotModeMessage();
				if(msg != null)topMessage.setText(msg);
				logoView.setVisibility(View.GONE);
				
				resetPinFields();
				
				Bundle event = new Bundle();
				event.putString("Action", "get token success");
				logEvent("Forgot Passcode", event);
			}
			else
			{
		    	String msg = null;
				onTokenRequestFailed(msg);
			}
		}
		else if(pendingMode == LoadMode.BY_KEY)
		{
			if(StringUtils.isNotEmpty(result) && (result.trim().equalsIgnoreCase("1")))
			{
				// A verified code also resets the failed-try count, which is passed to
				// UpdatePinTryTask as true.
				failedAttempts=0;
				new UpdatePinTryTask(this).execute(true);
				Toast.makeText(context, getString(R.string.recover_passcode_verify_success), Toast.LENGTH_LONG).show();
				// The subclass hook receives the user's email.
				onRecoveryCompleted(getUser().getEmail());
				Bundle event = new Bundle();
				event.putString("Action", "verify token success");
				logEvent("Forgot Passcode", event);
			}
			else
			{
				Toast.makeText(context, getString(R.string.recover_passcode_verify_failed), Toast.LENGTH_LONG).show();
				Bundle event = new Bundle();
				event.putString("Action", "verify token failed");
				logEvent("Forgot Passcode", event);
				scheduleUiRefresh();
			}
		}
		tokenResult = null;
		pendingMode = 0;
	}

	protected final void showToast(String text)
	{
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 30);
		toast.show();
	}	
	
	/**
	 * Checks run in order: recovery mismatch first, then the lock at 5, then tries left from 3.
	 * For example, failedAttempts 4 gives 5-4 = 1 left, and fewer than 3 gives the plain message.
	 */
	protected final void showWrongPasscodeError()
	{
		if(forgotInProgress)
		{
			showToast(getString(R.string.passcode_mismatch));
		}
		else if(failedAttempts>=5)
		{
			showToast(getString(R.string.passcode_wrong_account_locked));
		}
		else if(failedAttempts>=3)
		{
			showToast(getString(R.string.passcode_wrong_n_attempt_left, 5-failedAttempts));
		}
		else
		{
			showToast(getString(R.string.passcode_wrong_passcode));
		}
	}	
	
	protected final String getForgotModeMessage()
	{
		return ""+getString(R.string.forgotmode_msg_part, getUser().getEmail());
	}
	
	/**
	 * Saves the state with the user's email when entering recovery, and with null when leaving it.
	 */
	public final void setForgotPasscodeMode(boolean state)
	{
		forgotInProgress = state;
		if(state)
		{
			ForgotPasscodePrefs.saveForgotPasscodeState(context, state, getUser().getEmail());
		}
		else
		{
			ForgotPasscodePrefs.saveForgotPasscodeState(context, state, null);
		}
	}
	
	protected final void scheduleUiRefresh()
	{
		// Posted through runOnUiThread so it runs on the UI thread even when called from a task
		// callback.
		runOnUiThread(new ShakeThread(this));
	}
	
	/**
	 * Default does nothing, so the screen stays as it is after a verified code unless a subclass
	 * acts.
	 */
	protected void onRecoveryCompleted(String token)
	{}
	
	/**
	 * Sends the six-digit entry as the code. The result comes back through RecoveryResultListener
	 * into handleTaskResult.
	 */
	protected final void submitVerificationCode(String token)
	{
		pendingMode = LoadMode.BY_KEY;
		showProgressDialog();
		
		if(StringUtils.isEmpty(getUser().getEmail()) && StringUtils.isNotEmpty(ForgotPasscodePrefs.loadForgotPasscodeEmail(this)))
			getUser().setEmail(ForgotPasscodePrefs.loadForgotPasscodeEmail(this));
		
		DataLoadTask task = new DataLoadTask(new UserClient(context, getUser()), LoadMode.BY_KEY);

		task.setPostExecuteListener(new RecoveryResultListener(this));		
		requestInProgress = true;
		task.execute(new String[]{token});
	}	
	
	private PostExecuteListener verifyCallback = new ResetTaskListener(this);
	private PreExecuteListener verifyProgressListener = new TaskStartListener(this);

	/**
	 * Runs UpdatePasswordTask with the given value. TaskStartListener blocks the keypad before the
	 * task runs, and ResetTaskListener finishes the screen or restores entry afterwards.
	 */
	protected final void verifyRecoveryToken(String token, boolean isLocked)
	{
		UpdatePasswordTask task = new UpdatePasswordTask(context, getUser(), getConnection(), isLocked);
		task.setPreExecuteListener(verifyProgressListener);
		task.setPostExecuteListener(verifyCallback);
		task.execute(new String[]{token});
	}
	
	/**
	 * Covers the ten digit keys, erase and back; used to block input while UpdatePasswordTask
	 * runs.
	 */
	final void setKeypadEnabled(boolean yes)
	{
		findViewById(R.id.button0).setEnabled(yes);
		findViewById(R.id.button1).setEnabled(yes);		
		findViewById(R.id.button2).setEnabled(yes);
		findViewById(R.id.button3).setEnabled(yes);
		findViewById(R.id.button4).setEnabled(yes);
		findViewById(R.id.button5).setEnabled(yes);
		findViewById(R.id.button6).setEnabled(yes);
		findViewById(R.id.button7).setEnabled(yes);
		findViewById(R.id.button8).setEnabled(yes);
		findViewById(R.id.button9).setEnabled(yes);
		findViewById(R.id.button_erase).setEnabled(yes);
		findViewById(R.id.button_back).setEnabled(yes);
	}

	/**
	 * Re-enables the keypad, empties the four digits and focuses the first. The two extra fields
	 * are emptied and shown only in recovery mode, and hidden otherwise.
	 */
	public final void resetPinFields()
	{
		setKeypadEnabled(true);
		if(forgotInProgress)
		{
			extraPinDigit1.setText("");
			extraPinDigit2.setText("");			
			extraPinDigit1.setVisibility(View.VISIBLE);
			extraPinDigit2.setVisibility(View.VISIBLE);			
		}
		else
		{
			extraPinDigit1.setVisibility(View.GONE);
			extraPinDigit2.setVisibility(View.GONE);					
		}
		pinDigit1.setText("");
		pinDigit2.setText("");
		pinDigit3.setText("");
		pinDigit4.setText("");
		pinDigit1.requestFocus();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dropped on pause. While requestInProgress is still set, showProgressDialog
		// can rebuild it from pendingMode.
		if(progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
	}
	
	/**
	 * Hides entry and shows the locked panel. The null checks let it run before those views are
	 * looked up.
	 */
	protected final void showAccountLocked()
	{
		if(cancelResetButton != null)
			cancelResetButton.setVisibility(View.GONE);
		if(unlockLayout != null)
			unlockLayout.setVisibility(View.GONE);
		if(accountLockedContainer != null)
			accountLockedContainer.setVisibility(View.VISIBLE);
	}
}
