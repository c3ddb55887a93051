/*
 * Reads referral campaigns from the server with GET requests, either every campaign or those
 * changed after a date. fetch is simply an alias for fetchAll. A null response or any exception
 * yields an empty list rather than null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReferralCampaignClient extends BaseClient {

    private static final String TAG = "ReferralCampaignClient";

    public ReferralCampaignClient(Context context, User user) {
        super(context, user);
    }

    /**
     * Fetch all referral campaigns for user
     *
     * @return list of non null referral campaigns
     */
    public final List<ReferralCampaign> fetchAll() {
        Log.i(TAG, "getting all referral campaigns for user (userKey = " + user.getId() + ")");
        List<ReferralCampaign> campaigns;
        try {
            // No query parameters are sent. The result array is wrapped as a fixed-size list.
            ReferralCampaign[] list = executeGet("referralcampaign", null, ReferralCampaign[].class);
            campaigns = list != null ? Arrays.asList(list) : Collections.<ReferralCampaign>emptyList();
        } catch (Exception e) {
            Log.e(TAG, "error getting all referral campaigns", e);
            campaigns = Collections.emptyList();
        }

        Log.i(TAG, "fetched referral campaigns, count: " + campaigns.size());
        return campaigns;
    }

    /**
     * Same as fetchAll; the referral refresh in Utils calls it by this name.
     */
    public final List<ReferralCampaign> fetch() {
        return fetchAll();
    }

    /**
     * @param date from which the modified referral campaigns are requested
     * @return list of non null referral campaigns
     */
    public final List<ReferralCampaign> getReferralCampaignsModifiedAfter(Date date) {
        Log.i(TAG, "getting referral campaigns modified after: " + date);
        List<ReferralCampaign> campaigns;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The cutoff is sent as epoch milliseconds in decimal text. A null date fails here and
            // is caught, giving an empty list.
            params.put("date", Long.toString(date.getTime()));
            ReferralCampaign[] list = executeGet("referralcampaign/modified", params, ReferralCampaign[].class);
            campaigns = list != null ? Arrays.asList(list) : Collections.<ReferralCampaign>emptyList();
        } catch (Exception e) {
            Log.e(TAG, "error getting referral campaigns modified after: " + date, e);
            campaigns = Collections.emptyList();
        }

        Log.i(TAG, "fetched referral campaigns, count: " + campaigns.size());
        return campaigns;
    }
}
