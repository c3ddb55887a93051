/*
 * Makes the e-mail list a single choice: a tap toggles that row's checkbox, sets or clears the
 * dialog's selectedEmail to match, and unchecks every other visible row.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.branevex.whizlib.R;

import java.util.List;

final class EmailAccountItemClickListener implements AdapterView.OnItemClickListener{
	
	final ChangeMVAccountEmailDialog dialog;
	final List emails;
	
	EmailAccountItemClickListener(ChangeMVAccountEmailDialog dialog, List emails) {
		this.dialog = dialog;
		this.emails = emails;
	}
	
	@Override
	public void onItemClick(
			AdapterView<?> parent, 
			View view, 
			int position, 
			long id) {
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.email_select_checkbox);
		checkBox.toggle();
		if(checkBox.isChecked()){
			dialog.selectedEmail = (String)(emails.get(position));
		}
		else {
			dialog.selectedEmail = null;
		}
		
		// Now deselect all the rest
		for(int i=0; i< parent.getChildCount(); ++i) {
			// getChildAt counts from the first visible row, so child i is adapter position i +
			// firstVisiblePosition; for example, with row 10 first on screen and position 12
			// tapped, child 2 is the one skipped.
			if(i + parent.getFirstVisiblePosition() == position){
				continue;
			}
			View vg = parent.getChildAt(i);
			CheckBox anotherCheckBox =
					(CheckBox) (vg.findViewById(R.id.email_select_checkbox));
			anotherCheckBox.setChecked(false);
		}
	}
}
