/*
 * Dismisses the map activity's quick-action popup if one exists; any exception while dismissing is
 * printed and swallowed.
 */
package com.jalvovik.hdfc;

import android.view.View;

class QuickActionClickListener implements View.OnClickListener
{
	final MapViewActivity activity;

	QuickActionClickListener(MapViewActivity mapViewActivity)
	{
		activity = mapViewActivity;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if(activity.mQuickAction != null)
				activity.mQuickAction.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
