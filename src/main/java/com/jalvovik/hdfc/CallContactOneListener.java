/*
 * Places a phone call to the first customer-care number shown on ContactsActivity.
 */
package com.jalvovik.hdfc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

class CallContactOneListener implements View.OnClickListener {
    final ContactsActivity activity;

    CallContactOneListener(ContactsActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View v) {

			// The number is read from the text view at click time and trimmed, so leading or
			// trailing spaces never reach the tel: URI.
			String uri = "tel:"
					+ ((TextView) activity.findViewById(R.id.text_imperia_cus_no1))
							.getText().toString().trim();
			// ACTION_CALL dials at once without a confirm screen and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			activity.startActivity(intent);
		}
}
