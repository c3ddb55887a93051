/*
 * Puts the directions screen into change-start mode when its button is clicked. It reaches the map
 * activity through the place-row listener that registered it. It relies on that listener having
 * already looked up the ChangeStart, dirshowlist and showText buttons. The clicked button gets its
 * highlighted image and the other two get their plain ones. Then the search field is swapped for
 * an editable start field with a go button.
 */
package com.jalvovik.hdfc;

import android.view.View;

class ChangeStartClickListener implements View.OnClickListener{

	final PlaceItemClickListener parent;
	
	ChangeStartClickListener(final PlaceItemClickListener parent){
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		
		// The user type picks the image set: normal, imperial, preferred and classic map to no
		// suffix, _imp, _pre and _cla. With no match the backgrounds stay as they were, but the
		// views below still toggle.
		if(parent.placeAdapter.activity.normalUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_clicked);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view);
		}else if(parent.placeAdapter.activity.imperialUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_imp);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_imp);
		}else if(parent.placeAdapter.activity.preferredUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_pre);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_pre);
		}else if(parent.placeAdapter.activity.classicUser.equals(MapViewActivity.userType)){
			parent.placeAdapter.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_clicked_cla);
			parent.placeAdapter.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
			parent.placeAdapter.activity.showText.setBackgroundResource(R.drawable.text_view_cla);
		}
		
		parent.placeAdapter.activity.searcharea.setVisibility(View.GONE);
		parent.placeAdapter.activity.go.setVisibility(View.VISIBLE);
		parent.placeAdapter.activity.edit.setVisibility(View.GONE);
		parent.placeAdapter.activity.editarea.setVisibility(View.VISIBLE);
	}

}
