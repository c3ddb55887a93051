/*
 * Rebuilds UserReferrer objects through its package-private Parcel constructor and allocates
 * null-filled arrays.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserReferrerCreator implements
		Parcelable.Creator<UserReferrer>
{
	@Override
	public final UserReferrer createFromParcel(
			Parcel in)
	{
		return new UserReferrer(in);
	}

	@Override
	public final UserReferrer[] newArray(int size)
	{
		return new UserReferrer[size];
	}
}
