package com.branevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.branevex.utils.TransactionCsvExporter;

import java.io.File;

class BaseActivity$ExportAsyncTask extends AsyncTask<Void, Void, Void> {
	final BaseActivity activity;

	BaseActivity$ExportAsyncTask(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(activity.context, "Preparing statement...", Toast.LENGTH_LONG).show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread. activity.context must be a BaseActivity for this cast to
		// succeed.
		TransactionCsvExporter.exportTransactionsCsv((BaseActivity) activity.context, activity.fileName);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		File file = activity.getStorage().getFile(activity.fileName, false);
		// Success is judged only by the file existing afterwards. A missing file shows the failure
		// toast.
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/email");
			// The statement is addressed to the user's own email.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getUser().getEmail()});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Consolidated statement of your account: " + activity.getUser().getEmail());
			intent.putExtra(Intent.EXTRA_TEXT, "Consolidated statement is attached");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// This replaces the type set above, so only this last one is used.
			intent.setType("message/rfc822");
			activity.startActivityForResult(Intent.createChooser(intent, "Email consolidated statement"), 1010);
		} else {
			Toast.makeText(this.activity, "Export failed, Please try later.", Toast.LENGTH_LONG).show();
		}
	}
}
