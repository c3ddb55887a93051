/*
 * Saves the name and phone number typed into two fields. It updates the current user, then updates
 * or creates the contact keyed by the normalized number, and finally dismisses the dialog. A
 * SQLException aborts the remaining database steps and shows a toast instead.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.utils.ContactUtils;

import java.sql.SQLException;

class SaveUserNameListener implements DialogInterface.OnClickListener {
	
	final BaseActivity baseActivity;
	final EditText nameField;
	final EditText phoneField;
	
	SaveUserNameListener(final BaseActivity baseActivity, final EditText nameField, 
			final EditText phoneField) {
		this.baseActivity = baseActivity;
		this.nameField = nameField;
		this.phoneField = phoneField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			final UserDao userDao = DaoFactory.getUserDao(baseActivity.getConnection());
			final User user = baseActivity.getUser();
			// With no current user, the user record is skipped but the contact is still written.
			if(user != null) {
				user.setMobileVerified(true);
				user.setFirstName(nameField.getText().toString());
				user.setPhoneNumber(ContactUtils.normalizePhoneNumber(phoneField.getText().toString()));
				userDao.update(user);
			}
			
			final ContactDao contactDao = DaoFactory.getContactDao(baseActivity.getConnection());
			// The contact is looked up by the normalized phone number, the same form set on a new
			// contact below. If the two normalizations differed, the same number would get a
			// second row.
			final Contact contact = contactDao.queryForId(ContactUtils.normalizePhoneNumber(phoneField.getText().toString()));
			if(contact != null) {
				contact.setName(nameField.getText().toString());
				contact.setIsMe(true);
				contact.setVerified(true);
				contactDao.update(contact);
			} else {
				final Contact contact2 = new Contact();
				contact2.setName(nameField.getText().toString());
				contact2.setIsMe(true);
				contact2.setVerified(true);
				contact2.setPhoneNumber(ContactUtils.normalizePhoneNumber(phoneField.getText().toString()));
				contactDao.create(contact2);
			}
			
		}catch (final SQLException e){
			e.printStackTrace();
			Toast.makeText(nameField.getContext(), "Could not save your name and phone number.",
					Toast.LENGTH_LONG).show();
		}
		dialog.dismiss();
	}
}
