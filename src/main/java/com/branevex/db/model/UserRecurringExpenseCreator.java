/*
 * Rebuilds UserRecurringExpense objects through its package-private Parcel constructor, and
 * newArray returns a null-filled array of the requested size.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserRecurringExpenseCreator implements
	Parcelable.Creator<UserRecurringExpense> 
{
	@Override
	public final UserRecurringExpense createFromParcel(
			Parcel in)
	{
		return new UserRecurringExpense(in);
	}
	
	@Override
	public final UserRecurringExpense[] newArray(int size)
	{
		return new UserRecurringExpense[size];
	}
}
