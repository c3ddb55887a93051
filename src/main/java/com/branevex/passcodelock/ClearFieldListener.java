/*
 * Erase key handler that moves focus one field back and empties that field. For example, with
 * digit 3 focused it clears and focuses digit 2. In recovery mode it also steps from the first
 * extra field back to digit 4.
 */
package com.branevex.passcodelock;

import android.view.View;

final class ClearFieldListener implements View.OnClickListener
{
	final AbstractPasscodeKeyboardActivity activity;
	ClearFieldListener(AbstractPasscodeKeyboardActivity activity) 
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(View v)
	{				
		// With the first digit focused, nothing changes.
		if(!activity.pinDigit1.isFocused())
		{
			if(activity.pinDigit2.isFocused())
			{
				activity.pinDigit1.requestFocus();						
				activity.pinDigit1.setText("");
			}
			else if(activity.pinDigit3.isFocused())
			{
				activity.pinDigit2.requestFocus();	
				activity.pinDigit2.setText("");
			}
			else if(activity.pinDigit4.isFocused())
			{
				activity.pinDigit3.requestFocus();
				activity.pinDigit3.setText("");
			}						
		}
		
		if(activity.forgotInProgress)
		{
			if(activity.extraPinDigit1.isFocused())
			{
				activity.pinDigit4.requestFocus();
				activity.pinDigit4.setText("");
			}
			else if(activity.extraPinDigit2.isFocused())
			{
				activity.extraPinDigit1.requestFocus();
				activity.extraPinDigit1.setText("");
			}
		}
	}
}
