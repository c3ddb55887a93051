/*
 * Decides in the background whether the refer-and-earn banner is due, then shows it on the UI
 * thread or falls back to the other summary banners. loadReferralData writes its answer into the
 * manager's referralEligible and referralMessage fields. onPostExecute reads them, adds or hides
 * the DM_REFER_AND_EARN card, and sends the display-manager broadcast in every case.
 */
package com.branevex.messages;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

final class ReferralLoadTask extends AsyncTask<Object, Object, Object> {

    final DisplayMessagesManager manager;

    ReferralLoadTask(DisplayMessagesManager manager) {
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The result is always null; the answer travels through the manager's fields.
        return loadReferralData();
    }

    @Override
    protected void onPostExecute(Object object) {

        View bannerView = manager.messageContainer.findViewWithTag("DM_REFER_AND_EARN");
        if (manager.referralEligible) {
            // A card that is already present is left as it stands, so a message from a later run
            // does not replace its text.
            if (bannerView == null) {
                int iconResId = R.drawable.ic_referral_gift_light;
                manager.addBanner("DM_REFER_AND_EARN", iconResId, manager.referralMessage,
                        manager.activity.getResources().getColor(R.color.branevex_primary_color), new ReferralClickListener(this));
            }
        } else {
            if (bannerView != null)
                bannerView.setVisibility(View.GONE);
            // The fallback runs only when no referral banner is due, so an eligible user sees the
            // referral card without the other summary banners in this pass.
            manager.showSummaryBanners();
        }

        // This is sent after either branch, once the cards have been updated.
        Intent broadcastIntent = new Intent().setAction(manager.activity.getString(R.string.BROADCAST_ACTION_DISPLAY_MGR));
        manager.activity.sendBroadcast(broadcastIntent);
    }

    private Void loadReferralData() {
        try {
            // Both fields are reset first so an earlier run's result never carries over. An
            // exception below leaves referralEligible false, because nothing that can throw
            // follows either assignment to true.
            manager.referralEligible = false;
            manager.referralMessage = null;

            // check to see if eligible for showing referral banner
            if (Utils.getBoolean(manager.activity, "DM_REFER_AND_EARN", true)) {

                User user = manager.activity.getUser();
                boolean referralEnabled = DaoFactory.getAppPropertyDao(manager.activity.getConnection())
                        .getBoolean("referral.enabled.new", false);
                boolean isUserReferralEnabled = user != null && user.isReferralEnabled() &&
                        StringUtils.isNotEmpty(user.getReferralCode());

                if (referralEnabled && isUserReferralEnabled) {

                    // find a referral campaign which can be run for the current app version and is active
                    ReferralCampaign referralCampaign = null;
                    List<ReferralCampaign> referralCampaigns = DaoFactory.getReferralCampaignDao(manager.activity.getConnection())
                            .getEnabledCampignsByAppVersion(Utils.getAppVersion(manager.activity));
                    // Only the first campaign returned is used; an empty list means no banner.
                    if (referralCampaigns.size() > 0)
                        referralCampaign = referralCampaigns.get(0);

                    if (referralCampaign != null) {
                        manager.referralMessage = referralCampaign.getSummaryMessage();

                        if (StringUtils.isNotEmpty(manager.referralMessage)) {
                            // A limit of -1 means unlimited. A positive limit is compared with the
                            // rewarded referrals: limit 5 with 4 rewarded shows the banner, and
                            // with 5 it hides it. A limit of 0, or any other negative value, never
                            // shows the banner.
                            int maxReferralCount = referralCampaign.getMaxReferralCount();
                            // -1 means no limit on referrals
                            if (maxReferralCount == -1) {
                                manager.referralEligible = true;

                            } else {
                                if (maxReferralCount > 0) {
                                    int rewardedCount = DaoFactory.getUserReferrerDao(manager.activity.getConnection())
                                            .getRewardedReferralCount
                                                    (user.getId(), referralCampaign.getCampaignIdentifier());

                                    if (rewardedCount < maxReferralCount)
                                        manager.referralEligible = true;
                                }
                            }

                        }

                    }
                }
            }
        } catch (Exception ex) {
            Log.e("DisplayMessagesManager", "Failed to loaded referral banner data", ex);
        }

        return null;
    }

}
