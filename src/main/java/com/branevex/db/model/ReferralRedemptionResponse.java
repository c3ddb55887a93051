/*
 * Holds the result of a referral redemption: whether a reward was granted and a message to go with
 * it. It has no table mapping and is only Serializable.
 */
package com.branevex.db.model;

import java.io.Serializable;

public class ReferralRedemptionResponse implements Serializable {
    /**
     * Left at false until setReferralRewarded runs, so an unset response reads as not rewarded.
     */
    private boolean referralRewarded;
    private String message;

    public boolean isReferralRewarded() {
        return referralRewarded;
    }

    public void setReferralRewarded(boolean referralRewarded) {
        this.referralRewarded = referralRewarded;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReferralRedemptionResponse{");
        sb.append("referralRewarded=").append(referralRewarded);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
