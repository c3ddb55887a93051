/*
 * Builds one row per e-mail address for the change-email list, showing the address beside a
 * checkbox. EmailAccountItemClickListener then toggles those checkboxes and records the pick on
 * the dialog.
 */
package com.branevex.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branevex.whizlib.R;

import java.util.List;

public final class EmailAccountAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> emails;
	final ChangeMVAccountEmailDialog dialog;

	public EmailAccountAdapter(ChangeMVAccountEmailDialog dialog, Context context, List emails) {
		super(context, R.layout.email_account_item, emails);
		this.dialog = dialog;
		this.context = context;
		this.emails = emails;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults.
		View rowView = inflater.inflate(R.layout.email_account_item, parent, false);
		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.email_select_checkbox);
		TextView email = (TextView) rowView.findViewById(R.id.email_text);

		// Every row is drawn unchecked; the checked state is not restored from
		// dialog.selectedEmail here.
		checkBox.setChecked(false);
		email.setText(emails.get(position));

		return rowView;
	}
}
