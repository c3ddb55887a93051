/*
 * Loads app properties and referral campaigns from stored JSON files, resets the modified time of
 * every user referrer row, and sets the DM_REFER_AND_EARN preference to true. Each of the four
 * steps has its own catch, so a failure in one does not skip the rest. The outer catch only sees a
 * failing getConnection.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.utils.CryptoUtil;

public class PatcherV62 extends BasePatcher{
	
	public static final String TAG = "PatcherV62";

	@Override
	public void apply() {

        try {

            connectionSource = getConnection();
                try {
                    AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
                    AppProperty appPropertys[] = CryptoUtil.loadObject(getStorage(), "app_property.json",
                            AppProperty[].class);
                    // Each property is created or updated in turn, and a null array writes
                    // nothing.
                    if (appPropertys != null) {
                        for (AppProperty appProperty : appPropertys) {
                            appPropertyDao.createOrUpdate(appProperty);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error loading the app property data", e);
                }
                try {
                    ReferralCampaignDao referralCampaignDao = DaoFactory.getReferralCampaignDao(connectionSource);
                    ReferralCampaign referralCampaigns[] = CryptoUtil.loadObject(getStorage(),
                            "referral_campaign.json", ReferralCampaign[].class);
                    // An exception partway through stops this loop and is logged here, so the
                    // later campaigns are not written.
                    if (referralCampaigns != null) {
                        for (ReferralCampaign referralCampaign : referralCampaigns) {
                            referralCampaignDao.createOrUpdate(referralCampaign);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error loading the referral campaign data", e);
                }

                // One raw SQL update, with no WHERE clause, sets date_modified on all
                // user_referrer rows to a fixed timestamp.
                try {
                    DaoFactory.getUserReferrerDao(connectionSource)
                            .updateRaw("update user_referrer set date_modified='2015-09-01 00:00:00'");
                } catch (Exception e) {
                    Log.e(TAG, "error updating the user referrer data.", e);
                }

                try {
                    // The flag is stored as a boolean preference under this exact key.
                    Utils.putBoolean(context, "DM_REFER_AND_EARN", true);
                } catch (Exception e) {
                    Log.e(TAG, "error updating the shared pref flag: DM_REFER_AND_EARN", e);
                }
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV61", e);
        }
	}

}
