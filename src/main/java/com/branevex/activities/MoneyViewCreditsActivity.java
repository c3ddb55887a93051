/*
 * Shows the user's referral credits: the coupons they hold, a form for redeeming a referral code,
 * and a link for referring others. initializeData reads the verified "me" contact, the coupon
 * count, app properties and the first enabled campaign from the local database into fields.
 * initializeView uses those fields to pick which of three containers to show, or it starts phone
 * verification when there is no verified contact. A code entered in the form goes to
 * ReferralRedemptionService. The outcome returns as a broadcast to updatesHandler, which either
 * reloads the data or restores the button and shows the error.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.fragments.MVCreditsDetailsFragment;
import com.branevex.services.ReferralRedemptionService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoneyViewCreditsActivity extends BaseActivity {

    private EditText referralCodeET;
    Button getCreditBtn;
    TextInputLayout errorMsgTV;
    ProgressBar progressBarVC;
    private View referEarnCreditsTV;
    private TextView redeemReferralMessage;

    private View noCreditsContainer;
    private View couponsContainer;
    private View claimCreditsContainer;

    private User currentUser;
    private ImageView noCreditsImage;
    private TextView noCreditsMessage;
    private ImageView campaignImageIV;

    /**
     * Matches the phone verification result in onActivityResult.
     */
    public static final int REQUEST_CODE_REFERRAL_VERIFICATION = 904;
    /**
     * Set once verification returns RESULT_OK. If the contact is still unverified after that,
     * initializeView finishes instead of starting verification again, which avoids a loop.
     */
    private boolean verificationShown = false;
    /**
     * Updated only while the me contact is verified; initializeData does not reset it.
     */
    private int couponsSize = 0;
    private boolean redeemAllowed = false;
    /**
     * Mirrors the stored flag "referral_redeem_success". It changes the no-coupons screen to a
     * message instead of the redeem form.
     */
    private boolean referralRedeemed = false;
    private ReferralCampaign activeReferralCampaign;
    private Contact meContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Referral credits");
        initViewComponents();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.money_view_credits);
    }

    @Override
    public String getScreenName() {
        return "Referral credits";
    }


    /**
     * The ids come from the money_view_credits layout set in initContentView. Every field the
     * receiver and initializeView touch is bound here.
     */
    private void initViewComponents() {
        errorMsgTV = (TextInputLayout) findViewById(R.id.errorMsgTV);
        getCreditBtn = (Button) findViewById(R.id.getCreditBtn);
        referralCodeET = (EditText) findViewById(R.id.referralCodeET);
        progressBarVC = (ProgressBar) findViewById(R.id.progressBarVC);
        referEarnCreditsTV = findViewById(R.id.referEarnCreditsTV);

        noCreditsContainer = findViewById(R.id.no_credits_container);
        couponsContainer = findViewById(R.id.credit_details_container);
        noCreditsImage = (ImageView) findViewById(R.id.no_credits_image);
        noCreditsMessage = (TextView) findViewById(R.id.no_credits_message);
        campaignImageIV = (ImageView) findViewById(R.id.campaign_image_url);
        claimCreditsContainer = findViewById(R.id.redeem_referral_container);
        redeemReferralMessage = (TextView) findViewById(R.id.redeem_referral_message);
    }

    @Override
    protected void initializeData() {
        final ConnectionSource connection = getConnection();
        if(connection != null) {
            try {
                // Server refresh runs only on first load while online. A failure is only logged,
                // so the local read below still runs on cached data.
                if(isFirstTimeLoad() && isOnline()) {
                    Utils.updateReferralDataFromServer(this);
                }
            } catch (Exception ex) {
                Log.e("WhizLib", "Failed to update referral data from server", ex);
            }
            try {
                // Resets the derived flags so that a reload after redemption recomputes them from
                // scratch instead of keeping the previous pass's values.
                meContact = null;
                redeemAllowed = false;
                isReferralEnabled = false;
                currentUser = getUser();
                activeReferralCampaign = null;
                meContact = DaoFactory.getContactDao(connection).getFirstMeContact();
                if(meContact != null && meContact.isVerified()) {
                    couponsSize = DaoFactory.getCouponsDao(connection).getAllCoupons().size();
                    try {
                        AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connection);
                        // The feature is off unless this property is stored as true. When it is
                        // off, redeemAllowed and isReferralEnabled stay false.
                        boolean refEnabled = appPropertyDao.getBoolean("referral.enabled.new", false);
                        if(refEnabled) {
                            //get the active campaign
                            List<ReferralCampaign> campaigns = DaoFactory.getReferralCampaignDao(connection)
                                    .getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
                            // Only the first enabled campaign for this app version is used. An
                            // empty list leaves the campaign null, which skips all referral
                            // checks.
                            if (campaigns.size() > 0) {
                                activeReferralCampaign = campaigns.get(0);
                            }
                            if (activeReferralCampaign != null) {
                                referralRedeemed = Utils.getBoolean(this, "referral_redeem_success", false);
                                //only users who have not yet been rewarded for a referral may redeem one
                                if(!referralRedeemed && !DaoFactory.getUserReferrerDao(connection)
                                        .isCurrentUserReferralRewarded(currentUser.getId())) {
                                    // The property supplies the earliest account creation date
                                    // that may redeem; when it is unset, a fixed parsed date is
                                    // used. A parse failure lands in the ParseException catch and
                                    // leaves redeemAllowed false.
                                    Date campaignMinDate = appPropertyDao.getDate("referral.newuser.mindate");
                                    if (campaignMinDate == null) {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        campaignMinDate = format.parse("2015-09-17 00:00:00");
                                    }
                                    Date userCreatedDate = currentUser.getDateCreated();
                                    // after() is strict, so an account created exactly at the
                                    // minimum date, or one with no creation date, cannot redeem.
                                    if (campaignMinDate == null || userCreatedDate != null && userCreatedDate.after(campaignMinDate)) {
                                        redeemAllowed = true;
                                    }
                                }
                                // The refer-and-earn link needs referral enabled on the user and a
                                // non-empty referral code of their own.
                                if (currentUser != null && currentUser.isReferralEnabled() && StringUtils.isNotEmpty(currentUser.getReferralCode())) {
                                    try {
                                        // A maximum of -1 means no limit. A positive maximum is
                                        // compared with the user's rewarded referrals for this
                                        // campaign: with max 5, four rewards gives true and five
                                        // gives false. Zero or other negative values leave the
                                        // flag false.
                                        if (activeReferralCampaign.getMaxReferralCount() == -1) {
                                            isReferralEnabled = true;
                                        } else {
                                            int max = activeReferralCampaign.getMaxReferralCount();
                                            if (max > 0) {
                                                isReferralEnabled = DaoFactory.getUserReferrerDao(connection)
                                                        .getRewardedReferralCount(currentUser.getId(), activeReferralCampaign.getCampaignIdentifier()) < max;
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    } catch (ParseException ex) {
                    }
                }
            } catch (SQLException ex) {
                Log.e("WhizLib", "error getting user accounts", ex);
            }
        }
    }

    @Override
    public void initializeView() {
        if(meContact != null && meContact.isVerified()) {
            // With coupons present, the details fragment is shown. redeemAllowed is passed to it
            // as "show_redeem_view", so the fragment can still offer redemption alongside the
            // coupons.
            if (couponsSize > 0) {
                noCreditsContainer.setVisibility(View.GONE);
                couponsContainer.setVisibility(View.VISIBLE);
                claimCreditsContainer.setVisibility(View.GONE);

                MVCreditsDetailsFragment fragment = new MVCreditsDetailsFragment();
                if(redeemAllowed) {
                    Bundle args = new Bundle();
                    args.putBoolean("show_redeem_view", true);
                    fragment.setArguments(args);
                }
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved, at the cost of the fragment possibly not being restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.credit_details_container, fragment).commitAllowingStateLoss();
            } else {
                // With no coupons, a recorded redemption shows a "no credits showing" message, an
                // allowed redemption shows the form, and otherwise the plain empty state is shown.
                if (referralRedeemed) {
                    couponsContainer.setVisibility(View.GONE);
                    noCreditsContainer.setVisibility(View.VISIBLE);
                    claimCreditsContainer.setVisibility(View.GONE);
                    noCreditsMessage.setText(getString(R.string.no_mv_credits_showing));
                } else if (redeemAllowed) {
                    showReferralRedemptionView();
                } else {
                    couponsContainer.setVisibility(View.GONE);
                    noCreditsContainer.setVisibility(View.VISIBLE);
                    claimCreditsContainer.setVisibility(View.GONE);
                }
            }
            if (isReferralEnabled) {
                referEarnCreditsTV.setVisibility(View.VISIBLE);
            } else {
                referEarnCreditsTV.setVisibility(View.GONE);
            }
        } else {
            // With no verified contact, verification is launched once. If it came back OK but the
            // contact is still unverified, the screen closes.
            if(verificationShown) {
                finish();
            } else {
                Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
                intent.putExtra("source", "Referral Credits");
                startActivityForResult(intent, REQUEST_CODE_REFERRAL_VERIFICATION);
            }
        }
    }

    private void showReferralRedemptionView() {
        //if there's a campaign image - show it
        String imageUrl = activeReferralCampaign.getCampaignImageUrl();
        if(StringUtils.isNotEmpty(imageUrl)) {
            if(imageUrl.startsWith("http")) {
                campaignImageIV.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl, campaignImageIV, Utils.IMAGE_OPTIONS);
            } else {
                int res = getResources().getIdentifier(imageUrl, "drawable", getPackageName());
                if(res > 0) {
                    campaignImageIV.setImageResource(res);
                    campaignImageIV.setVisibility(View.VISIBLE);
                }
            }
        }
        if(activeReferralCampaign != null && StringUtils.isNotEmpty(activeReferralCampaign.getRedeemMessage())) {
            redeemReferralMessage.setText(Html.fromHtml(activeReferralCampaign.getRedeemMessage()));
        }

        // Clears any progress left from an earlier attempt and leaves only the redeem form
        // visible.
        progressBarVC.setVisibility(View.GONE);
        couponsContainer.setVisibility(View.GONE);
        noCreditsContainer.setVisibility(View.GONE);
        claimCreditsContainer.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("source", "Referral Credits");
        logEvent("Referral Credits", bundle);
    }

    @Override
    protected boolean showActionViewFilter() {
        return false;
    }

    public void referAndEarn(View view) {
        startActivity(new Intent(this, ReferralInfoActivity.class));
        Bundle bundle = new Bundle();
        bundle.putString("source", "Referral Credits");
        logEvent("Redeem Referral Clicked", bundle);
    }

    /**
     * Clears the previous error first so that a stale message does not stay next to a new attempt.
     */
    public void redeemReferralCredit(View view) {
        errorMsgTV.setError("");
        // When offline, a connection dialog is shown whose negative button opens system settings,
        // and nothing is sent.
        if (!Utils.isOnline(this)) {
            ConnectionDialogFragment dialogFragment = new ConnectionDialogFragment();
            dialogFragment.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "connection-dialog");
            return;
        }
        String rc = referralCodeET.getText().toString();
        if (StringUtils.isNotEmpty(rc)) {

            // Swaps the button for the progress bar until the service broadcasts success or
            // failure, which blocks repeat submissions.
            getCreditBtn.setVisibility(View.GONE);
            progressBarVC.setVisibility(View.VISIBLE);

            Utils.hideKeyboard(this, referralCodeET.getWindowToken());

            Intent i = new Intent(context, ReferralRedemptionService.class);
            i.putExtra("Source", "Referral Code");
            // Leading and trailing spaces are trimmed before the code is sent; the emptiness check
            // above runs on the untrimmed text.
            i.putExtra("RC_KEY", rc.trim());
            context.startService(i);
        } else {
            errorMsgTV.setError("Please enter a valid code");
        }
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    @Override
    public IntentFilter getIntentFilter() {
        // Lists the two actions updatesHandler handles; it is paired with getUpdatesHandler.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFERRAL_REDEEM_FAILED");
        intentFilter.addAction("ACTION_REFERRAL_REDEEM_SUCCESS");
        return intentFilter;
    }


    BroadcastReceiver updatesHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION_REFERRAL_REDEEM_SUCCESS")) {
                // The "in_progress" extra marks an early success while coupons are still loading,
                // so only a toast is shown. A final success reloads all data, which recomputes the
                // flags and the visible container.
                if(intent.hasExtra("in_progress")) {
                    Toast.makeText(context, "Referral successful! Please wait while we load your coupons", Toast.LENGTH_LONG).show();
                } else {
                    // The reload is posted to the Handler instead of being run directly, so it
                    // happens after onReceive returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            initializeDataAsync();
                        }
                    });
                }
            } else if (intent.getAction().equals("ACTION_REFERRAL_REDEEM_FAILED")) {
                // Failure undoes the swap made in redeemReferralCredit and shows the service's
                // message under the input. The null checks guard a broadcast that arrives before
                // the views are bound.
                if(progressBarVC != null) {
                    progressBarVC.setVisibility(View.GONE);
                }
                if(getCreditBtn != null) {
                    getCreditBtn.setVisibility(View.VISIBLE);
                }
                if(errorMsgTV != null) {
                    errorMsgTV.setError(intent.getStringExtra("message"));
                }
            }
        }
    };

    @Override
    protected boolean showRefresh() {
        // Refresh is offered only while online, and only after a redemption succeeded or a voucher
        // is flagged as available.
        return Utils.isOnline(this) &&
                (Utils.getBoolean(this, "referral_redeem_success", false) || Utils.getBoolean(this, "referral_voucher_available", false));
    }

    @Override
    protected void onRefreshClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Toolbar");
        logEvent("Referral Refresh", bundle);
        // Starts a sync of referral data only. The screen's fields are not reloaded here.
        SyncUtils.triggerSyncReferralDataOnly(this);
        Toast.makeText(this, "Syncing referral vouchers", Toast.LENGTH_LONG).show();
    }

    /**
     * Click handler that opens the redeem form directly, for example from the coupon view.
     */
    public void showRedeemOption(View view) {
        showReferralRedemptionView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REFERRAL_VERIFICATION: {
                switch (resultCode) {
                    // OK only records that verification ran; the data reload is left to the normal
                    // flow, and initializeView then decides between showing credits and finishing.
                    case RESULT_OK: {
                        verificationShown = true;
                        break;
                    }
                    // Cancelling verification closes the screen because nothing here works without
                    // a verified contact. Any other result code changes nothing here.
                    case RESULT_CANCELED: {
                        finish();
                        break;
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
