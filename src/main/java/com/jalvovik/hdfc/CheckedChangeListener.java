/*
 * Mirrors a toggle into AdvancSearchActivity.emi, writing "Yes" when it is checked and an empty
 * string when it is cleared, so emi holds the result of the latest toggle.
 */
package com.jalvovik.hdfc;

import android.widget.CompoundButton;

class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

	final AdvancSearchActivity activity;
	
	CheckedChangeListener(AdvancSearchActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if(isChecked){
			activity.emi = "Yes";
		}else{
			activity.emi = "";
		}
	}

}
