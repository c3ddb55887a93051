package com.branevex.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.db.model.User;
import com.branevex.services.PhoneVerificationService;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * Verifies the user's mobile number: the name and number go to the server, which sends a code;
 * the code typed back (or an automatic verification) marks the number verified and the screen
 * returns RESULT_OK. The "source" extra names the feature that asked.
 */
public class PhoneNumberVerificationActivity extends BaseActivity {

	private EditText nameText;
	private EditText phoneText;
	private EditText codeText;
	private View codeContainer;
	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Verify Mobile Number");
		nameText = (EditText) findViewById(R.id.verify_name);
		phoneText = (EditText) findViewById(R.id.verify_phone);
		codeText = (EditText) findViewById(R.id.verify_code);
		codeContainer = findViewById(R.id.verify_code_container);
		statusText = (TextView) findViewById(R.id.verify_status);
		User user = getUser();
		if (StringUtils.isNotEmpty(user.getFirstName())) {
			nameText.setText(user.getFirstName());
		}
		if (StringUtils.isNotEmpty(user.getPhoneNumber())) {
			phoneText.setText(user.getPhoneNumber());
		}
		codeContainer.setVisibility(View.GONE);
		findViewById(R.id.verify_send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPhoneNumber();
			}
		});
		findViewById(R.id.verify_code_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyCode();
			}
		});
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.phone_verification_view);
	}

	@Override
	public String getScreenName() {
		return "Phone Verification";
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_USER_MOBILE_SYNCED");
		filter.addAction("ACTION_USER_MOBILE_SYNC_FAILED");
		filter.addAction("ACTION_USER_MOBILE_VERIFIED");
		filter.addAction("ACTION_USER_MOBILE_VERIFICATION_FAILED");
		registerReceiver(verificationReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(verificationReceiver);
	}

	/**
	 * Ten digits are taken as an Indian mobile number and get the +91 prefix.
	 */
	final String getPhoneNumber() {
		String phone = phoneText.getText().toString().replaceAll("[^0-9+]", "");
		if (phone.length() == 10) {
			phone = "+91" + phone;
		}
		return phone;
	}

	final void sendPhoneNumber() {
		String name = nameText.getText().toString().trim();
		String phone = getPhoneNumber();
		if (StringUtils.isEmpty(name)) {
			nameText.setError("Please enter your name");
			return;
		}
		if (phone.length() < 13) {
			phoneText.setError("Please enter a valid mobile number");
			return;
		}
		Intent intent = new Intent(this, PhoneVerificationService.class);
		intent.putExtra(PhoneVerificationService.ACTION_KEY, PhoneVerificationService.ACTION_SET_NAME_PHONE);
		intent.putExtra(PhoneVerificationService.NAME_KEY, name);
		intent.putExtra(PhoneVerificationService.PHONE_NUMBER_KEY, phone);
		startService(intent);
		statusText.setText("Sending your number...");
		Bundle params = new Bundle();
		params.putString("source", getIntent().getStringExtra("source"));
		logEvent("Phone Verification - Number", params);
	}

	final void verifyCode() {
		String code = codeText.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			codeText.setError("Please enter the code");
			return;
		}
		Intent intent = new Intent(this, PhoneVerificationService.class);
		intent.putExtra(PhoneVerificationService.ACTION_KEY, PhoneVerificationService.ACTION_VERIFY_CODE);
		intent.putExtra(PhoneVerificationService.VERIFICATION_CODE_KEY, code);
		startService(intent);
		statusText.setText("Verifying...");
	}

	private final BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_USER_MOBILE_SYNCED".equals(action)) {
				codeContainer.setVisibility(View.VISIBLE);
				statusText.setText("Enter the code sent to " + getPhoneNumber());
			} else if ("ACTION_USER_MOBILE_VERIFIED".equals(action)) {
				Bundle params = new Bundle();
				params.putString("source", getIntent().getStringExtra("source"));
				logEvent("Phone Verification - Verified", params);
				PhoneNumberVerificationActivity.this.setResult(Activity.RESULT_OK);
				finish();
			} else {
				statusText.setText("Verification failed, please try again");
			}
		}
	};
}
