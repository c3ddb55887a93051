/*
 * Base for split screens: holds the new-group fragment and the "me" contact for subclasses, and
 * creates the contact DAO on first request.
 */
package com.branevex.activities;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.model.Contact;
import com.branevex.fragments.SplitNewGroupFragment;

import java.sql.SQLException;

public abstract class SplitBaseActivity extends BaseActivity {
	
	protected SplitNewGroupFragment splitNewGroupFragment;
	private ContactDao contactDao; 
	
	protected Contact meContact;
	
	/**
	 * The DAO is created once and cached. If creation fails, the error is logged and null is
	 * returned, and the next call tries again.
	 */
	public ContactDao getContactDao() {
		if(contactDao == null) {
			try {
				contactDao = DaoFactory.getContactDao(getConnection());
			} catch (SQLException e) {
				Log.e("WhizLib", "", e);
			}
		}
		return contactDao;
	}
	
	public abstract void closeSplitTxnFragment();

}
