/*
 * Click handler that ends ContactsActivity by calling finish on it.
 */
package com.jalvovik.hdfc;

import android.view.View;

class ContactsCloseListener implements View.OnClickListener {
    final ContactsActivity activity;

    ContactsCloseListener(ContactsActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
	activity.finish();
    }
}
