/*
 * Gives the Android Parcel framework a factory that rebuilds SettlementData objects through their
 * package-private parcel constructor and allocates typed arrays.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SettlementDataCreator implements Parcelable.Creator<SettlementData> {

    @Override
    public final SettlementData createFromParcel(Parcel parcel) {
        return new SettlementData(parcel);
    }

    @Override
    public final SettlementData[] newArray(int i) {
        return new SettlementData[i];
    }
}
