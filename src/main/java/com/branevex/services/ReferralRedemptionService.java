/*
 * Redeems a referral code carried in the intent against the server and reports the outcome in two
 * ways: a broadcast with action ACTION_REFERRAL_REDEEM_SUCCESS or ACTION_REFERRAL_REDEEM_FAILED,
 * and a "Referral Redeemed" analytics event whose bundle carries source, result and Cause.
 * Connectivity is checked first. The code is then sent with the stored transaction count and the
 * app version. A reward sets a preference flag and starts a referral-only sync. Every path,
 * exceptions included, ends in onHandledIntent.
 */
package com.branevex.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.db.ContactDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.ReferralRedemptionResponse;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

public class ReferralRedemptionService extends BaseIntentService {
    public static final String TAG = "ReferralRedemptionService";
    /**
     * Intent extra keys that callers must use: RC_KEY carries the referral code, and SOURCE
     * carries a label that is copied into the analytics bundle.
     */
    public static final String RC_KEY = "RC_KEY";
    public static final String SOURCE = "Source";

    ContactDao contactDao;
    UserDao userDao;

    public ReferralRedemptionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle params = new Bundle();
            String source = intent.getStringExtra(SOURCE);
            params.putString("source", source);
            boolean isOnline = Utils.isOnline(this);
            // When offline no request is made; the failure broadcast and event are sent, and the
            // early return still passes through finally.
            if (!isOnline) {
                Log.e(TAG, "No-Connectivity: Referral redemption is not possible");
                Intent errorIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
                errorIntent.putExtra("message", "No Internet connectivity");
                sendBroadcast(errorIntent);
                params.putString("result", "Fail");
                params.putString("Cause", "Not Online");
                Utils.logEvent(ReferralRedemptionService.this, "Referral Redeemed", params);
                return;
            }
            String referralCode = intent.getStringExtra(RC_KEY);
            // -1 is the fallback when the count was never stored, and it is sent to the server
            // unchanged.
            int validTxns = Utils.getInt(this, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);
            int appVersion = Utils.getAppVersion(this);
            Log.e(TAG, "Requesting referral redemption for {" + referralCode + "/" + validTxns + "/" + appVersion + "}");
            // A missing or empty code ends the call without any broadcast or analytics event.
            if (StringUtils.isNotEmpty(referralCode)) {
                UserClient userClient = new UserClient(this, getUser());
                ReferralRedemptionResponse result = userClient.redeemReferralCredit(validTxns, referralCode, appVersion);
                if (result == null) {
                    Log.e(TAG, "Referral failed Null response");
                } else  {
                    Log.e(TAG, "Referral status: " + (result.isReferralRewarded() ? "Rewarded" : result.getMessage()));
                }
                // A null response and a response that was not rewarded both take the failure
                // branch. A null response gets a generic message; otherwise the server's message
                // is shown and logged as the Cause.
                if (result != null && result.isReferralRewarded()) {
                    Intent successIntent = new Intent("ACTION_REFERRAL_REDEEM_SUCCESS");
                    successIntent.putExtra("in_progress", true);
                    sendBroadcast(successIntent);
                    Utils.putBoolean(this, "referral_redeem_success", true);
                    // The sync has its own try so that a sync error cannot reach the outer catch
                    // and send a failure broadcast after the success one.
                    try {
                        SyncUtils.triggerSyncReferralDataOnly(this);
                    } catch (Exception e)   {
                        Log.e(TAG, "Failed in referral voucher data sync", e);
                    }
                    params.putString("Cause", "NA");
                    params.putString("result", "Pass");
                    Utils.logEvent(ReferralRedemptionService.this, "Referral Redeemed", params);
                } else  {
                    Intent errorIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
                    if (result == null) {
                        params.putString("Cause", "Null Response");
                        errorIntent.putExtra("message", "Redeem failed, Please try later.");
                    } else {
                        params.putString("Cause", result.getMessage());
                        errorIntent.putExtra("message", result.getMessage());
                    }
                    sendBroadcast(errorIntent);
                    params.putString("result", "Fail");
                    Utils.logEvent(ReferralRedemptionService.this, "Referral Redeemed", params);
                }
            }
        } catch (Exception e)   {
            // The fallback uses a fresh bundle, so this event carries no source, only result Fail
            // and cause Exception.
            Log.e(TAG, "Failed in referral redemption service", e);
            Intent errorIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
            errorIntent.putExtra("message", "Redeem failed, Please try later.");
            sendBroadcast(errorIntent);
            Bundle params = new Bundle();
            params.putString("result", "Fail");
            params.putString("Cause", "Exception");
            Utils.logEvent(ReferralRedemptionService.this, "Referral Redeemed", params);
        } finally {
            onHandledIntent(intent);
        }
    }
}
