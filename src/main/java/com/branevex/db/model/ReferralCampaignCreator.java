/*
 * Gives the Android Parcel framework a factory that rebuilds ReferralCampaign objects through
 * their package-private parcel constructor and allocates typed arrays.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ReferralCampaignCreator implements Parcelable.Creator<ReferralCampaign> {

    @Override
    public final ReferralCampaign createFromParcel(Parcel parcel) {
        return new ReferralCampaign(parcel);
    }

    @Override
    public final ReferralCampaign[] newArray(int i) {
        return new ReferralCampaign[i];
    }
}
