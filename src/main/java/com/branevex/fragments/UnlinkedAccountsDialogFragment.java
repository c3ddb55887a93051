/*
 * A dialog that lists stored auto-link bank entries, each row showing the bank name, account id
 * and a switch preset from its auto-link flag. onCreateDialog builds the empty shell, loadData
 * reads all AutoLinkBank rows, and onDataLoaded inflates one row per bank. In onStart the Save
 * button's click handler is replaced, so Android's automatic dismiss on a builder button does not
 * fire and UnlinkAccountsClickListener decides what happens. saveAutoLinkBanks hands the work to
 * UpdateAutoLinkBanksTask, which uses getConnection.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.model.AutoLinkBank;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.dialog.BaseDialogFragment;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlinkedAccountsDialogFragment extends BaseDialogFragment {

	LinearLayout linkedAccountsLayout;
	View progressView;

	private View noDataLayout;
	private List<AutoLinkBank> banks = new ArrayList<AutoLinkBank>();
	/**
	 * No code in this class writes this map; the listener and task classes built with this
	 * fragment share it.
	 */
	Map<String, Boolean> autoLinkStates = new HashMap<String, Boolean>();

	@Override
	public Dialog onCreateDialog(Bundle b) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Inflated with no parent because the dialog window does not exist yet.
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_unlink_bank_account, null);

		noDataLayout = rootView.findViewById(R.id.no_data_layout);
		progressView = (ProgressBar)rootView.findViewById(R.id.loading_bar);
		linkedAccountsLayout = (LinearLayout) rootView.findViewById(R.id.unlink_acc_layout);

		builder.setView(rootView);

		// This listener only serves until onStart overrides the button's click handler.
		builder.setPositiveButton("Save", new DismissUnlinkDialogListener(this));
		builder.setNegativeButton("Cancel", new NoOpUnlinkDialogListener(this));

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// After super.onStart() the dialog is showing, so getButton returns the real button.
		AlertDialog d = (AlertDialog) getDialog();
		Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new UnlinkAccountsClickListener(this));
	}

	@Override
	protected final void loadData() {

		try {

			// On failure, banks keeps its previous list, which starts empty, so the no-data view
			// shows.
			banks = DaoFactory.getAutoLinkBankDao(getConnectionSource()).queryForAll();

		} catch (Exception e) {
			Log.e("BaseDialogFragment", "Error while auto linking bank accounts", e);
		}
	}

	@Override
	protected final boolean shouldLoadData() {
		return true;
	}

	@Override
	public final void onDataLoaded() {

		progressView.setVisibility(View.GONE);
		// Old rows are removed so that a repeated load does not duplicate them.
		linkedAccountsLayout.removeAllViews();

		if (banks.isEmpty()) {
			noDataLayout.setVisibility(View.VISIBLE);
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (AutoLinkBank bank : banks) {

			// Inflated without a parent, so the layout params are supplied when the row is added
			// below.
			View v = inflater.inflate(R.layout.row_unlink_bank_account, null, false);

			TextView textViewAccountName = (TextView) v.findViewById(R.id.account_name);
			TextView accountid = (TextView) v.findViewById(R.id.account_id);
			Switch unLinkSwitch = (Switch) v.findViewById(R.id.switch_unlink_account);

			textViewAccountName.setText(bank.getBankName());
			accountid.setText(bank.getAccountId());

			unLinkSwitch.setChecked(bank.isAutoLinkEnabled());

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// The 12 dp margin is converted to pixels for the screen's density.
			int margin = Utils.convertDpToPixelInt(getActivity(), 12.0f);
			p.setMargins(margin, margin, margin, margin);

			linkedAccountsLayout.addView(v, p);
		}

		//If data loaded, no data layout will be hidden
		noDataLayout.setVisibility(View.GONE);
	}

	// the connection for UpdateAutoLinkBanksTask, which is outside BaseDialogFragment's package
	final ConnectionSource getConnection() {
		return getConnectionSource();
	}

	// saves the auto-link settings in the background
	void saveAutoLinkBanks() {
		new UpdateAutoLinkBanksTask(this).execute();
	}
}
