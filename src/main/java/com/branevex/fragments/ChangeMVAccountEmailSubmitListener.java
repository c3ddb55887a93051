/*
 * Handles the submit button of the change-email dialog. With an e-mail selected, it swaps the
 * input view for a progress view, logs the action and starts ChangeEmailTask on the thread pool.
 * Otherwise it shows a toast.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

final class ChangeMVAccountEmailSubmitListener implements View.OnClickListener {

	final ChangeMVAccountEmailDialog dialog;
	
	ChangeMVAccountEmailSubmitListener(ChangeMVAccountEmailDialog dialog) {
		this.dialog = dialog;
	}
	
	@SuppressLint("ResourceAsColor") 
	@Override
	public void onClick(View view) {
		// The actual e-mail change runs in ChangeEmailTask
		if(StringUtils.isNotEmpty(dialog.selectedEmail)){
			// The view swap happens before the task is started, so progress is already showing
			// when the background work begins.
			dialog.inputLayout.setVisibility(View.GONE);
			dialog.progressLayout.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			bundle.putString("Action", "Done");            	
			((BaseActivity)(dialog.getActivity())).logEvent("Change Email", bundle);
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel instead
			// of queueing behind other AsyncTasks on the default serial executor.
			new ChangeEmailTask(dialog, (BaseActivity)(dialog.getActivity()), dialog.selectedEmail)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
		}
		else{
			// selectedEmail is null here when no row is checked, because
			// EmailAccountItemClickListener clears it when a box ends unchecked.
			Toast.makeText(dialog.getActivity(), R.string.no_email_selected,
					Toast.LENGTH_SHORT).show();
		}
	}	
}
