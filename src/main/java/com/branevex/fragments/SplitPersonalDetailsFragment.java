/*
 * Screen that asks the user for a name and mobile number, opening the two contact and user DAOs
 * and showing a one-time prompt dialog when the view is created. Its split callbacks do nothing,
 * and hasValidSplit always returns false, so this screen never reports a split to save.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.ContactType;
import com.branevex.whizlib.R;

import java.sql.SQLException;

public class SplitPersonalDetailsFragment extends BaseSplitSpendFragment {

	EditText nameEditText;

	EditText phoneEditText;

	ContactDao contactDao = null;

	UserDao userDao = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.split_personal_details, container, false);
		// If opening a DAO throws, the dialog is not shown and the exception is dropped; the view
		// is still returned.
		try {
			contactDao = DaoFactory.getContactDao(getConnection());
			userDao = DaoFactory.getUserDao(getConnection());

			nameEditText = (EditText) rootView.findViewById(R.id.name);
			phoneEditText = (EditText) rootView.findViewById(R.id.phone_number);
			rootView.findViewById(R.id.okBtn);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(Html.fromHtml("Please tell us your name and mobile number as a one time activity."))
			.setNeutralButton("OK", new DismissPersonalDetailsDialogListener(this)).show();

		} catch (SQLException e) {

		}
		return rootView;
	}

	@Override
	public final boolean hasValidSplit() {
		return false;
	}

	@Override
	protected final void loadData() {

	}

	@Override
	public final void refreshData() {

	}

	@Override
	public void contactSelected(ContactType selectedContact) {

	}

	@Override
	public final void onAmountsChanged(double amountSelected, double totalAmount) {

	}
}
