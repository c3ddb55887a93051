/*
 * Shows a compact list of split members, with the own member first and then the others, each as a
 * picture and a name. It loads no data, hasValidSplit is always false and the contact and amount
 * callbacks do nothing. meMember and otherMembers must be assigned before refreshData, which does
 * nothing while either is null.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.utils.ContactUtils;
import com.branevex.whizlib.R;

import java.util.List;

public class SplitCompressedViewFragment extends BaseSplitSpendFragment {

	SplitGroupMember meMember;
	List<SplitGroupMember> otherMembers;
	
	LinearLayout membersContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LinearLayout parentView = (LinearLayout) inflater.inflate(R.layout.split_compressed_view, container, false);
		
		membersContainer = (LinearLayout) parentView.findViewById(R.id.membersContainer);
		
		return parentView;
	}

	@Override
	protected final void loadData() {
		
	}

	@Override
	public final void refreshData() {
		if(getActivity() != null && meMember != null && otherMembers != null) {
			// With no other members nothing is shown, not even the own member. Each call appends
			// rows to any already in the container.
			if(otherMembers.size() > 0) {
				View meMemberView = createMemberView(meMember);
				membersContainer.addView(meMemberView);
				
				for(SplitGroupMember m : otherMembers) {
					View memberView = createMemberView(m);
					membersContainer.addView(memberView);
				}
			}
		}
	}
	
	private View createMemberView(SplitGroupMember member) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout memberView = (LinearLayout) inflater.inflate(R.layout.split_compressed_view_item, membersContainer, false);
		
		ImageView profilePic = (ImageView) memberView.findViewById(R.id.profilePic);
		// The member's local profile picture is used, with the silhouette drawable as the default,
		// at size 32.
		ContactUtils.setContactImage(getActivity(), profilePic, member.getLocalProfilePicture(), R.drawable.silhouette, 32);
		TextView contactName = (TextView) memberView.findViewById(R.id.contactName);
		contactName.setText(member.getName());
		
		return memberView;
	}
	
	@Override
	public final boolean hasValidSplit() {
		return false;
	}

	@Override
	public void contactSelected(ContactType type) {
	}

	@Override
	public final void onAmountsChanged(double paymentAmount, double splitAmount) {
		
	}
	
	
}
