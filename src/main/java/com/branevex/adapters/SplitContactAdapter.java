/*
 * Backs a list of split participants: the user's own member sits at row 0 when set, followed by
 * the members list. addSelection adds either a whole saved group or one contact, then
 * recalculateSplits divides the total equally and refreshes the list, while updateSplitTotals
 * reports the summed shares against the total to the fragment. getView inflates a new row on each
 * call and hands the adapter plus a member index to the row listeners, so they and this class
 * share members, selfMember, equalSplit and overrideAmount. Whether shares can be edited depends
 * on the user being the payer recorded in the transaction data.
 */
package com.branevex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.BaseSplitSpendFragment;
import com.branevex.utils.ContactUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class SplitContactAdapter extends ArrayAdapter
{    
	 private String splitGroupId;
     SplitGroup splitGroup;
     private SplitTransactionData transactionData;
     /**
      * Holds everyone but the user; the user's own entry is kept in selfMember instead.
      */
     List<SplitGroupMember> members = new ArrayList();
     /**
      * When non-null this row takes position 0, so member i is shown at position i+1.
      */
     SplitGroupMember selfMember;
     /**
      * Created empty in the constructor and exposed through getRemovedMembers; no method here adds
      * to it.
      */
     private List<SplitGroupMember> removedMembers;

     boolean equalSplit;
     /**
      * Overwritten by every getView call with the member whose row is being built.
      */
     SplitGroupMember currentMember; 
     private ListView listView;
     /**
      * Turned on whenever addSelection adds someone, and otherwise only changed through
      * setEditFlag.
      */
     boolean membersAdded;
    /**
     * The value -1 means no override; any other value wins over the transaction amounts in
     * getTotalAmount.
     */
    public double overrideAmount;
    BaseSplitSpendFragment fragment;
    private boolean readOnly;
    
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
    	// With a self member, position 0 maps to it and position p to members[p-1]; e.g. position
    	// 2 returns members[1].
    	if(selfMember!=null)
    	{
    		if(position==0)
    		{
    			return selfMember;
    		}
    		return members.get(position-1);
    	}
	    return members.get(position);
    }

    public SplitContactAdapter(Context context, BaseSplitSpendFragment fragment)
    {
        // The superclass list stays empty; rows come from selfMember and members through the
        // overridden getCount, getItem and getView.
        super(context, 0, new ArrayList());
        removedMembers = new ArrayList();
        equalSplit = true;
        membersAdded = false;
        overrideAmount = -1D;
        readOnly = false;
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public final int getCount()
    {
    	// Counts members plus one for the self row, e.g. self and three members give 4.
    	int size = 0;
    	if(members!=null)
    	{
    		size = members.size();
    		if(selfMember!=null)
    		{
    			size++;
    		}
    	}
    	else if(selfMember!=null)
    	{
    		size++;
    	}
    	return size;
    	
    }

    public final boolean addSelection(ContactType contactType)
    {
    	// A group may only be chosen while no individual members are in the list.
    	if (contactType instanceof SplitGroup)
						//create an alert that you cannot add a group if there are other people added
    	{
			if(members.size() > 0)
			{
				new AlertDialog.Builder(getContext()).setTitle("Error")
						.setMessage("You cannot select a group when you have selected individuals.")
						.setNeutralButton("Ok", new GroupErrorDismissListener(this)).show();
				return false;
			}
			splitGroup = (SplitGroup) contactType;
			splitGroupId = splitGroup.getSplitGroupId();
			try
			{
				// Loads the group's saved members through the DAO tied to the fragment's
				// connection.
				SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(fragment.getConnection());
	   			 DaoFactory.getContactDao(fragment.getConnection());
	   			 List<SplitGroupMember> memberList = splitGroupMemberDao.getBySplitGroupId(splitGroup.getSplitGroupId());
	   			 for(SplitGroupMember member:memberList)
	   			 {
	   				 // The saved member whose phone number matches the user replaces selfMember,
	   				 // so the user stays at row 0 instead of being listed twice.
	   				 if(member.getPhoneNumber().equals(selfMember.getPhoneNumber()))
	   				 {
	   					 // Carries the paid flag over from the replaced self member to the loaded
	   					 // one.
	   					 if(selfMember.isPaidForSplit())
	   					 {
	   						member.setPaidForSplit(true);
	   					 }
	   					 selfMember = member;
	   				 }
	   				 else
	   				 {
		   				members.add(member);
	   					membersAdded = true;
	   					// Every other group member is appended and announced to the fragment one
	   					// at a time.
	   					fragment.onMemberSelected(member);
	   				 }
		   		 }
			}
			catch(SQLException e)
			{
				// A database failure is only printed; splits are still recalculated and the method
				// still returns true.
				e.printStackTrace();
			}
		} else if(contactType instanceof Contact)
		{
			Contact selectedContact = (Contact)contactType;
			// Contacts are matched by phone number against the user first and then against every
			// listed member.
			boolean alreadyPresent = false;
			if(selfMember!=null)
			{
				if(selfMember.getPhoneNumber().equals(((Contact)contactType).getPhoneNumber()))
				{
					alreadyPresent = true;
				}
			}
			if(!alreadyPresent)
			{
				if (members != null)
							for ( SplitGroupMember member : members) {

								if (member.getPhoneNumber().equals(
										((Contact) contactType).getPhoneNumber())) {
									alreadyPresent = true;
									break;
								}
							}
			} 
			if(alreadyPresent)
			{
				new AlertDialog.Builder(getContext()).setTitle("Alert").setMessage("This contact is already added.")
						.setNeutralButton("Ok", new ContactErrorDismissListener(this)).show();
				return false;
			}
			SplitGroupMember member = new SplitGroupMember();
			// The new member records the user's phone number as the one who added it.
			member.setAddedBy(this.selfMember.getPhoneNumber());
							member.setPhoneNumber(selectedContact.getPhoneNumber());
							member.setDateCreated(System.currentTimeMillis());
							member.setDateModified(System.currentTimeMillis());
							member.setName(contactType.getName());
							member.setEmails(((Contact) contactType).getEmails());
							member.setLocalProfilePicture(((Contact) contactType).getProfilePicture());
			if(members==null)
			{
				members = new ArrayList();
			}
			members.add(member);
			// When a group is already chosen, the contact is marked as a new member of that group,
			// and getView shows the new-member indicator for it.
			if(splitGroup!=null)
			{
				Toast.makeText(getContext(), selectedContact.getFirstName() + " will be added to the group \""+splitGroup.getGroupName()+"\"", Toast.LENGTH_LONG).show();
				member.setNewMember(true);
			}
			membersAdded = true;
			fragment.onMemberSelected(member);
		}
    	// Reached after either branch that added members, so every successful selection reshares
    	// the total.
    	recalculateSplits();
    	return true;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
        // Kept so recalculateSplits can resize the list to fit its rows.
        listView = (ListView)parent;
        // Stays -1 for the self row; listeners use it to tell the user's row from
        // members[memberIndex].
        int memberIndex = -1;
        boolean self = false;
        if(selfMember!=null)
        {
        	if(position==0)
        	{
        		self = true;
        		currentMember = selfMember;
        	}
        	else if(position>0)
        	{
        		memberIndex = position-1;
        		currentMember = members.get(memberIndex);
        	}
        }
        else
        {
        	 currentMember = members.get(position);
        }
        // convertView is not reused; each call inflates a fresh row.
        convertView = inflater.inflate(R.layout.split_selected_contact_row, parent, false);
        
        TextView textView = (TextView)convertView.findViewById(R.id.contactName);
        ImageView removeButton;
		View separator;
		// Equal mode shows a read-only amount; unequal mode shows an editable field for each
		// member.
		boolean splitAmountEditable = isSplitEditable();
        if(equalSplit)
        {
	        convertView.findViewById(R.id.divideEquallyLLayout).setVisibility(View.VISIBLE);
	        convertView.findViewById(R.id.divideUnequallyLLayout).setVisibility(View.GONE);
	        ((TextView)convertView.findViewById(R.id.equalSplitAmountTV)).setText(currentMember.getSplitAmount()+"");
	        removeButton = (ImageView)convertView.findViewById(R.id.equalSplitRmvBtn);
	        separator = convertView.findViewById(R.id.equalSplitSpacer);
        }
        else
        {
        	removeButton = (ImageView)convertView.findViewById(R.id.unequalSplitRmvBtn);
	        separator = convertView.findViewById(R.id.unequalSplitSpacer);
	        convertView.findViewById(R.id.divideEquallyLLayout).setVisibility(View.GONE);
	        convertView.findViewById(R.id.divideUnequallyLLayout).setVisibility(View.VISIBLE);

	        final EditText amountED = (EditText)convertView.findViewById(R.id.unequalSplitAmountET);
			
			
			amountED.setOnClickListener(new EditTextFocusListener(this, amountED));
	        // The watcher is attached before setText, so it also fires for the initial amount
	        // written on the next line.
	        amountED.addTextChangedListener(new SplitAmountWatcher(this, memberIndex));
			amountED.setText(Utils.getNumberFormatNoDecimals().format(currentMember.getSplitAmount()));
			// Amounts can only be typed by the member who paid; on other devices the field is
			// disabled.
			if(transactionData!=null)
			{
				if(!transactionData.getPaidBy().equals(selfMember.getPhoneNumber()))
				{
					amountED.setEnabled(false);
				}
			}

        }
        if(self)
		{
			textView.setText("YOU");
		}
		else
		{
			textView.setText(currentMember.getName());
		}
        
        // The remove button replaces the separator only when the user may edit and the adapter is
        // not read-only.
        if(splitAmountEditable && !readOnly)
        {
        	removeButton.setVisibility(View.VISIBLE);
	        separator.setVisibility(View.GONE);
        }
        else
        {
        	removeButton.setVisibility(View.GONE);
	        separator.setVisibility(View.VISIBLE);
        }
        
        // The listener gets memberIndex, so on the self row it is given -1.
        removeButton.setOnClickListener(new RemoveMemberClickListener(this, memberIndex));
        ImageView newMemberIndicator = (ImageView)convertView.findViewById(R.id.new_member_indicator);
        if(currentMember.isNewMember())
        {
        	newMemberIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
        	newMemberIndicator.setVisibility(View.GONE);
        }
        ImageView profilePic = (ImageView)convertView.findViewById(R.id.profilePic);
        ContactUtils.setContactImage(getContext(), profilePic, currentMember.getLocalProfilePicture(), R.drawable.ic_split_silhoutte, 48);
        return convertView;
    }

    /**
     * Sums the user's share and every member's share, including deleted members, whose shares
     * recalculateSplits sets to 0.
     */
    final void updateSplitTotals() 
    {
    	double totalPayment = 0.0;
		if (selfMember != null) {
			totalPayment += selfMember.getSplitAmount();
		}
		if (members != null) {

			for (SplitGroupMember member : members) {
				totalPayment += member.getSplitAmount();
			}
		}
		double totalAmount = getTotalAmount();
		// The fragment gets both numbers, so it can compare the assigned shares with the amount
		// being split.
		fragment.onAmountsChanged(totalPayment, totalAmount);
	}
	public final List<SplitGroupMember> getMembers()
	{
		return members;
	}

/** Returns the amount against which the split calculation is taking place:
 *   the override amount, else transactionData.originalPaymentAmount,
 *   else the amount of the fragment's transaction
 */
private double getTotalAmount()
{
	double totalSplitAmount = 0D;
	// Checks sources in order: override, then stored transaction data, then the fragment's
	// transaction.
	if(overrideAmount!=-1)
	{
		totalSplitAmount = overrideAmount;
	}
	else if(transactionData!=null)
	{
		totalSplitAmount = transactionData.getOriginalPaymentAmount();
	}
	else if(fragment.getTransaction()!=null)
	{
		// A nonzero amount paid is preferred over the transaction's listed amount.
		if(fragment.getTransaction().getAmountPaid()!=0)
		{
			
			totalSplitAmount = fragment.getTransaction().getAmountPaid();
		}
		else
		{
			totalSplitAmount = fragment.getTransaction().getAmount();
		}
	}
	return totalSplitAmount;
}
	
    public final void recalculateSplits()
    {
    	try
    	{
    		// Shares are only rewritten when the user may edit the split and the split is equal;
    		// otherwise the list is just refreshed.
    		if(isSplitEditable())
    		{
    	        double totalAmount = getTotalAmount();
    	        double share = 0.0d;
				if (equalSplit) {
					// Counts the user plus members not marked deleted from the transaction.
					int splittingPeople = 0;
					if (selfMember != null) {
						splittingPeople++;
					}
					if (members != null) {
						splittingPeople = splittingPeople + members.size();
						for (SplitGroupMember member : members) {
							if (member.isDeletedFromTransaction()) {
								splittingPeople--;
							}
						}
					}

					if (splittingPeople > 0) {
						// Rounds to cents: 100 split among 3 gives 3333.33, rounded to 3333, then
						// 33.33 each; the leftover cent is not assigned.
						share = Math.round((totalAmount / splittingPeople) * 100);
						share = share / 100;

						if (selfMember != null) {
							selfMember.setSplitAmount(share);
						}

						if (members != null) {
							for (SplitGroupMember member : members) {
								if (member.isDeletedFromTransaction()) {
									// Deleted members keep their rows but owe nothing.
									member.setSplitAmount(0.0);
								} else {
									member.setSplitAmount(share);
								}
							}
						}

					}
				}
			}
        	// Runs even when no shares changed, so the rows always redraw.
        	notifyDataSetChanged();
			if(listView!=null)
			{
				BaseFragment.fitListViewHeight(listView);
			}
    	}
		catch(Exception e)
		{
			// Any failure while sharing or redrawing is logged and not passed to the caller.
			Log.e("SplitSCListAdapter", "", e);
		}
    }

	public final SplitGroupMember getSelfMember() 
	{
		return selfMember;
	}

	public final void setSelfMember(SplitGroupMember member) 
	{
		selfMember	= member;
	}

	public final void setMembers(List<SplitGroupMember> members)
	{
		this.members = members;
	}
    public final boolean isEqualSplit()
    {
        return equalSplit;
    }

    public final void setEqualSplit(boolean b)
    {
        equalSplit = b;
        // Shares are recomputed before totals are reported, so the fragment sees the new amounts.
        recalculateSplits();
        updateSplitTotals();
        notifyDataSetChanged();
    }

    public final List<SplitGroupMember> getRemovedMembers()
    {
        return removedMembers;
    }

    public final String getSplitGroupId()
    {
        return splitGroupId;
    }

    public final void setTransactionData(SplitTransactionData transactionData)
    {
        this.transactionData = transactionData;
    }

    public final void setSplitGroup(SplitGroup splitGroup)
    {
        this.splitGroup = splitGroup;
    }

    public final boolean isMembersAdded()
    {
        return membersAdded;
    }

    public final void setOverrideAmount(double overrideAmount)
    {
        // The amount is stored before the mode check, so getTotalAmount uses it even when an
        // exception follows.
        this.overrideAmount = overrideAmount;
        if(!equalSplit)
        {
        	updateSplitTotals();
        	// In unequal mode the totals are refreshed against the new amount, then the caller
        	// gets a RuntimeException and no shares are recomputed.
        	throw new RuntimeException("Txn Amount cannot be adjusted when split unequally.");
        }
        recalculateSplits();
    }
    
    
	public final boolean hasActiveMembers() 
	{
		int count = 0;
		// Counts only listed members not deleted from the transaction; the user is never counted.
		if(members!=null && members.size()>0)
		{
			for(SplitGroupMember member:members)
			{
				if(!member.isDeletedFromTransaction())
				{
					count++;
				}
			}
		}
		return count>0?true:false;
	}
	
	private boolean isSplitEditable() 
	{
		// With no user or no transaction data there is no payer to check, so editing is allowed.
		if(selfMember==null || transactionData == null)
			return true;
		
		// Otherwise only the user who paid may change shares.
		return (selfMember.getPhoneNumber().equals(transactionData.getPaidBy()));
	}
    
    public final void setReadOnly(boolean readOnly)
    {
    	this.readOnly = readOnly;
    }

    /**
     * Called after a member is taken out of a saved group; the list stays editable unless
     * readOnly is passed.
     */
    public final void make(boolean readOnly)
    {
    	this.readOnly = readOnly;
    }

    /**
     * A typed share marks the split as changed, which isMembersAdded reports.
     */
    public final void setEditFlag(boolean edited)
    {
    	membersAdded = edited;
    }
    
    public final void setPayer(int position)
    {
    	// Position follows the row layout: 0 is the user, and any other position p marks
    	// members[p-1].
    	if(position==0)
    	{
    		selfMember.setPaidForSplit(true);
    		for(SplitGroupMember member:members)
    		{
    			member.setPaidForSplit(false);
    		}
    	}
    	else //check if other member is payer
    	{
    		// Every flag is cleared except the chosen member's; a position past the end leaves
    		// nobody marked as payer.
    		selfMember.setPaidForSplit(false);
    		for(int x=0;x<members.size();x++)
   		 	{
    			if(x==position-1)
    			{
    				members.get(x).setPaidForSplit(true);
    			}
    			else
    			{
    				members.get(x).setPaidForSplit(false);
    			}
    		}
    	}
    }
}
