package com.branevex.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.client.UserFeedbackClient;
import com.branevex.db.model.User;
import com.branevex.db.model.UserFeedback;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user write feedback. It is stored, sent to the server in the background and the
 * screen closes. From the no-data flow ("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED") the text starts
 * with the request to add the user's bank.
 */
public class SendFeedbackActivity extends BaseActivity {

	private EditText feedbackText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Feedback");
		feedbackText = (EditText) findViewById(R.id.feedback_text);
		if (getIntent().getBooleanExtra("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED", false)) {
			feedbackText.setText(R.string.feedback_other_bank);
			feedbackText.setSelection(feedbackText.getText().length());
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.send_feedback_view);
	}

	@Override
	public String getScreenName() {
		return "Send Feedback";
	}

	@Override
	public boolean isSaveEnabled() {
		return true;
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	protected boolean onSaveMenuItemClicked() {
		String text = feedbackText.getText().toString().trim();
		if (StringUtils.isEmpty(text)) {
			feedbackText.setError("Please write your feedback");
			return true;
		}
		User user = getUser();
		final UserFeedback userFeedback = new UserFeedback();
		userFeedback.setUserId(user.getId());
		userFeedback.setFeedback(text);
		try {
			DaoFactory.getUserFeedbackDao(getConnection()).create(userFeedback);
		} catch (Exception e) {
			Log.e("SendFeedbackActivity", "error saving feedback", e);
		}
		final UserFeedbackClient client = new UserFeedbackClient(getApplicationContext(), user);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				List<UserFeedback> userFeedbacks = new ArrayList<UserFeedback>();
				userFeedbacks.add(userFeedback);
				client.addUserFeedbacks(userFeedbacks);
			}
		});
		logEvent("Send Feedback");
		Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
		finish();
		return true;
	}
}
