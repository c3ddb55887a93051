/*
 * Rebuilds the local contact table on a background thread while a horizontal progress dialog
 * blocks the screen. onPreExecute creates the dialog before any progress can arrive.
 * refreshContacts deletes every contact row not marked is_me = 1, then hands this task to
 * fetchAndSaveContacts as its SwipeActions listener. The three listener callbacks turn that
 * service's reports into publishProgress calls, which move the dialog bar on the UI thread.
 * onPostExecute dismisses the dialog.
 */
package com.branevex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.services.rules.UserBillsRuleEngineService;
import com.branevex.swipe.SwipeActions;

import java.sql.SQLException;

public final class RefreshContactsTask extends AsyncTask<Object, Integer, Void> implements SwipeActions {

	ProgressDialog progressDialog = null;
	String tag = "RefreshContactsTask";
	int progress = 0;
	BaseActivity activity;

	@Override
	protected final Void doInBackground(Object... params) {
		return refreshContacts();
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0) {
			for (Integer value: values) {
				Log.e(tag, "values " + value);
			}			
		}
		progressDialog.setProgress(values[0]);
	}
	
	public RefreshContactsTask(BaseActivity activity) {		
		this.activity = activity;
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage("Refreshing Contacts. Please wait.");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private Void refreshContacts() {
		if (activity != null) {
			try {
				ContactDao contactDao = DaoFactory.getContactDao(activity.getConnection());
				
				// Rows with a NULL is_me also stay, because NULL <> 1 is not true in SQL.
				contactDao.executeRaw("delete from contact where is_me <> 1 ");
				
				UserBillsRuleEngineService.fetchAndSaveContacts(activity, activity.getConnection(), activity.getContentResolver(), this);
			} catch (SQLException e) {
				Log.e(tag, "", e);
			}			
		}
		return null;
	}

	@Override
	public final void onItemMoved(int numberOfContactsProcessed, int totalContacts) {
		Log.e(tag, "numberOfContactsProcessed:" + numberOfContactsProcessed + ", totalContacts:" + totalContacts);
		// Maps per-contact progress onto 0 to 60 with integer math. For example, 5 of 20 gives 5 *
		// 60 / 20 = 15. totalContacts must not be 0.
		Integer value = (numberOfContactsProcessed * 60/ totalContacts);
		publishProgress(value);
	}

	@Override
	public final void onReset() {
		// onReset and onFinished jump to the fixed marks 60 and 80.
		publishProgress(60);
	}

	@Override
	public final void onFinished() {
		publishProgress(80);
	}

}
