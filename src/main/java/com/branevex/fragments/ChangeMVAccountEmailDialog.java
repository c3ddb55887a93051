/*
 * Lets the user pick a different email from the comma-separated list returned by
 * Utils.getUserEmailIds, with the email argument left out. The list goes to an EmailAccountAdapter
 * and taps go to EmailAccountItemClickListener. Both receive this dialog and the same emailIds
 * list, so their positions match. The Update button is wired in two steps: a no-op listener when
 * the dialog is built, then the real submit listener once onStart runs.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Arrays;
import java.util.List;

public class ChangeMVAccountEmailDialog extends DialogFragment {
	
	private String email = null;
	String selectedEmail = null;
	View inputLayout = null;
	View progressLayout = null;
	private ListView emailList;
	private ProgressBar progressBar;
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_set_email, null);
		email = getArguments().getString("email");
		inputLayout = v.findViewById(R.id.input_layout);
		progressLayout = v.findViewById(R.id.progress_layout);
		emailList = (ListView) v.findViewById(R.id.email_list);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		StringBuilder emails = new StringBuilder(Utils.getUserEmailIds(getActivity()));
		if(emails.length() > 0 && StringUtils.isNotEmpty(email)) {
			// Wrapping both sides in commas matches whole entries only. The match starts at the
			// added comma, one place before the entry, so index is the entry's start in the
			// unwrapped text. For a,b,c and b, index is 2 and delete(2, 4) removes b and its
			// trailing comma, leaving a,c. For the last entry the end passes the length, and
			// StringBuilder.delete stops at the end of the text.
			int index = ("," + emails + ",").indexOf("," + email + ",");
			if(index >= 0) {
				emails.delete(index,index + email.length() + 1);
			}
		}
		final List<String> emailIds = Arrays.asList(emails.toString().split(","));
		BaseActivity activity = (BaseActivity) getActivity();
		if(activity != null) {
			EmailAccountAdapter emailAccountAdapter = new EmailAccountAdapter(ChangeMVAccountEmailDialog.this,getActivity(),emailIds);
			emailList.setAdapter(emailAccountAdapter);
			emailList.setOnItemClickListener(new EmailAccountItemClickListener(ChangeMVAccountEmailDialog.this,emailIds));
			progressBar.setVisibility(View.GONE);
		}
	    builder.setView(v);
	    builder.setPositiveButton(R.string.update, new ChangeMVAccountEmailNoOpListener(ChangeMVAccountEmailDialog.this));
	    builder.setNegativeButton(R.string.cancel, new ChangeMVAccountEmailCancelListener(ChangeMVAccountEmailDialog.this));
	    return builder.create();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    AlertDialog d = (AlertDialog)getDialog();
	    if(d != null) {
	        Button saveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
	        // Setting the listener directly on the button replaces the dialog's own click
	        // handling, so pressing Update does not close the dialog by itself.
	        saveButton.setOnClickListener(new ChangeMVAccountEmailSubmitListener(ChangeMVAccountEmailDialog.this));
	    }
	}
}
