/*
 * Base for split-spend screens. It holds the transaction being split, a selected member index, an
 * enable flag and the adapters for contact search and split amounts. Validation and amount-change
 * handling are left to subclasses, and the member removal and selection callbacks do nothing by
 * default.
 */
package com.branevex.fragments;

import android.widget.AutoCompleteTextView;

import com.branevex.adapters.ContactSearchAdapter;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.UserTransaction;

public abstract class BaseSplitSpendFragment extends BaseFragment implements ContactPickerCallback {

	ContactSearchAdapter searchAdapter;

	SplitContactAdapter splitCalculator;

	AutoCompleteTextView payerInput;

	/**
	 * Starts at 0, the int default, until setSelectedIndex is called.
	 */
	private int selectedIndex;

	private UserTransaction transaction;

	/**
	 * Starts true. Subclasses and callers can switch it through setSplitEnabled.
	 */
	protected boolean splitEnabled = true;

	public abstract void onAmountsChanged(double total, double balance);

	public void onMemberRemoved(int selectedIndex) {}

	public void onMemberSelected(SplitGroupMember member) {}

	public final SplitContactAdapter getSplitCalculator() {
		return splitCalculator;
	}

	public abstract boolean hasValidSplit();

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final UserTransaction getTransaction() {
		return transaction;
	}

	public final void setTransaction(UserTransaction transaction) {
		this.transaction = transaction;
	}

	public final boolean isSplitEnabled() {
		return splitEnabled;
	}

	public final void setSplitEnabled(boolean splitEnabled) {
		this.splitEnabled = splitEnabled;
	}
}
