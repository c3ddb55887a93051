/*
 * Shows the user's referral code and link for the current referral campaign and lets a verified
 * user share them through installed messaging apps. initializeData reads the user, the "me"
 * contact, the first enabled campaign for this app version, the link prefixes and the
 * rewarded-referral count, and it must run before initializeView, which reads all of these fields.
 * A verified user gets the campaign texts, a copyable code and a grid of share clients; otherwise
 * the screen opens phone verification for a result. ShareClientAdapter reads the activity's client
 * list, map, campaign, user and prefix directly, and calls back into shareReferralURL for every
 * client except Messages.
 */
package com.branevex.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.UserReferrerDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferralInfoActivity extends BaseActivity {

    /**
     * Default link prefixes. For a verified user, initializeData replaces them with the stored
     * "referral.url.prefix" and "fb.referral.url.prefix" properties, and the referral code is
     * appended to them as is.
     */
    public static final String SINGUP_URL = "https://referral.example/refer?ref=";
    public static final String FB_SINGUP_URL = "http://share.example/?ref=";

    public static final String TWITTER = "Twitter";
    public static final String FACEBOOK = "Facebook";
    public static final String WHATSAPP = "Whatsapp";
    public static final String GOOGLE_PLUS = "Google plus";
    public static final String GMAIL = "Gmail";
    public static final String MESSAGES = "Messages";

    /**
     * Request code for the phone verification launched from initializeView and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_REFERRAL_VERIFICATION = 904;

    /**
     * Maps a display name to a drawable for the share grid. getView passes the looked-up value
     * straight to setImageResource, so every name that can enter installedShareClients needs an
     * entry.
     */
    final static Map<String, Integer> clientIconMap = new HashMap<String, Integer>();

    /**
     * Display names in grid order, and the name-to-package map below. Both stay null until
     * initializeShareClients runs, which happens only for a verified user, and until then the
     * adapter reports zero items.
     */
    List<String> installedShareClients;
    Map<String, String> installedShareClientsMap;
    private int rewardedReferralCount = 0;
    /**
     * Package-private, like referralCampaign and user, because ShareClientAdapter reads it
     * directly when building the SMS body.
     */
    String referralURLPrefix = SINGUP_URL;
    private String fbReferralURLPrefix = FB_SINGUP_URL;
    /**
     * Set when verification returns RESULT_OK; a later unverified pass through initializeView then
     * closes the screen instead of opening verification again.
     */
    private boolean verificationShown = false;

    /**
     * Candidate packages per client, in order of preference; getShareClient takes the first one
     * found among the plain-text share handlers.
     */
    private static final String[] waClients = {"com.whatsapp"};
    private static final String[] gplusClients = {"com.google.android.apps.plus"};
    private static final String[] fbClients = {"com.facebook.katana", "com.facebook.lite"};
    private static final String[] gmailClients = {"com.google.android.gm", "com.google.android.apps.inbox"};
    private static final String[] twitterClients = {"com.twitter.android", "com.handmark.tweetcaster", "com.twidroid", "com.hootsuite.droid.full"};


    private TextView refereeMsgTV;
    private TextView referralMsgTV;
    private TextView referralLimitTV;
    private TextView referralExpiryTV;
    private TextView referralURLTV;
    private TextView referralCodeTV;
    private GridView shareClientGridView;
    ReferralCampaign referralCampaign;
    private String refereeBenefitMsg;
    private String referralBenefitMsg;
    User user;
    private Contact meContact;

    static {
        // Keys match the client names added by initializeShareClients, Messages included.
        clientIconMap.put(GMAIL, R.drawable.ic_gmail);
        clientIconMap.put(TWITTER, R.drawable.ic_twitter);
        clientIconMap.put(FACEBOOK, R.drawable.ic_facebook);
        clientIconMap.put(WHATSAPP, R.drawable.ic_whatsapp);
        clientIconMap.put(GOOGLE_PLUS, R.drawable.ic_google_plus);
        clientIconMap.put(MESSAGES, R.drawable.ic_messages);
    }

    /**
     * Asks the package manager for every activity that handles a plain-text ACTION_SEND, then
     * tests the known clients in a fixed order, which becomes the grid order: WhatsApp, Facebook,
     * Twitter, Gmail, Google plus, then Messages. The list and map are rebuilt on each call, so a
     * reload after verification does not duplicate entries.
     */
    public void initializeShareClients() {
        PackageManager packageManager = getPackageManager();
        Intent mainIntent = new Intent();
        mainIntent.setType("text/plain");
        mainIntent.setAction(Intent.ACTION_SEND);
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        installedShareClients = new ArrayList<String>();
        installedShareClientsMap = new HashMap<String, String>();
        getShareClient(WHATSAPP, list, waClients);
        getShareClient(FACEBOOK, list, fbClients);
        getShareClient(TWITTER, list, twitterClients);
        getShareClient(GMAIL, list, gmailClients);
        getShareClient(GOOGLE_PLUS, list, gplusClients);
        // Messages is added with an empty package because the adapter sends it through an SMS
        // ACTION_VIEW intent rather than a share aimed at one package.
        installedShareClients.add(MESSAGES);
        installedShareClientsMap.put(MESSAGES, "");
    }

    // Registers the client once, under the first of its known packages that can handle a text share
    private void getShareClient(String clientName, List<ResolveInfo> resolveInfos, String[] clients) {
        // For each candidate package in order, scans the resolved activities. For example, with
        // both com.facebook.katana and com.facebook.lite present, katana matches first and
        // Facebook is added once with that package. Matching ignores case and skips null package
        // names, and the inner break stops an app with several share activities from adding the
        // name twice.
        for (int i = 0; i < clients.length; i++) {
            String clientPackage = clients[i];
            boolean matchFound = false;
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName != null && packageName.equalsIgnoreCase(clientPackage)) {
                    installedShareClients.add(clientName);
                    installedShareClientsMap.put(clientName, packageName);
                    matchFound = true;
                    break;
                }
            }
            // Returning on the first match keeps each client name in the list at most once.
            if (matchFound) {
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Refer and earn");
        // The lookups need the referral_info layout set in initContentView; without it
        // findViewById returns null.
        initViewComponents();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.referral_info);
    }

    @Override
    public String getScreenName() {
        return "Refer & Earn";
    }

    private void initViewComponents() {
        refereeMsgTV = (TextView) findViewById(R.id.refereeMsg);
        referralMsgTV = (TextView) findViewById(R.id.referralMsg);
        referralURLTV = (TextView) findViewById(R.id.referral_url);
        referralCodeTV = (TextView) findViewById(R.id.referral_code);
        referralLimitTV = (TextView) findViewById(R.id.referralLimitTV);
        referralExpiryTV = (TextView) findViewById(R.id.referralExpiryTV);
        shareClientGridView = (GridView) findViewById(R.id.shareClientGridView);
    }

    final void shareReferralURL(final String clientName, final String clientPackage) {
        try {
            // Only the exception matters here: NameNotFoundException for a package that is not
            // installed skips the share and shows the toast.
            getPackageManager().getPackageInfo(clientPackage, PackageManager.GET_META_DATA);
            Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setPackage(clientPackage);
            smsIntent.setType("text/plain");
            if (GMAIL.equals(clientName)) {
                smsIntent.putExtra(Intent.EXTRA_SUBJECT, referralCampaign.getEmailSubject());
                smsIntent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(String.format(referralCampaign.getEmailMessage(), referralURLPrefix + user.getReferralCode(), user.getReferralCode(), user.getFirstName())));
            } else if (TWITTER.equals(clientName)) {
                smsIntent.putExtra(Intent.EXTRA_TEXT, String.format(referralCampaign.getTwitterMessage(), user.getReferralCode()));
            } else if (FACEBOOK.equals(clientName)) {
                smsIntent.putExtra(Intent.EXTRA_TEXT, fbReferralURLPrefix + user.getReferralCode());
            } else {
                smsIntent.putExtra(Intent.EXTRA_TEXT, String.format(referralCampaign.getShareMessage(), referralURLPrefix + user.getReferralCode(), user.getReferralCode()));
            }
            // The intent is already bound to one package, but it is still wrapped in a chooser
            // titled "Share with".
            startActivity(Intent.createChooser(smsIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, clientName + " is not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initializeData() {
        // Without a connection nothing is loaded, so meContact stays null and initializeView takes
        // the unverified path.
        ConnectionSource connection = getConnection();
        if (connection == null) {
            return;
        }
        try {
            // The server refresh runs only on the first load while online. A failure there is only
            // logged, so the local data below is still read.
            if (isFirstTimeLoad() && isOnline()) {
                Utils.updateReferralDataFromServer(this);
            }
        } catch (Exception e) {
            Log.e("WhizLib", "Failed to update referral data from server", e);
        }

        try {
            user = getUser();
            // Reset on every load, so a campaign that is no longer named as a bonanza turns the
            // flag off.
            isBonanzaReferralActive = false;
            meContact = DaoFactory.getContactDao(connection).getFirstMeContact();
            // Takes the first enabled campaign for the running app version. With an empty list,
            // referralCampaign keeps its previous value, which is null on the first load.
            List<ReferralCampaign> referralCampaigns = DaoFactory.getReferralCampaignDao(connection).getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
            if (referralCampaigns.size() > 0) {
                referralCampaign = referralCampaigns.get(0);
            }
            // Case-insensitive substring test on the name: "Summer BONANZA" sets the flag, "Summer
            // Offer" does not.
            if (referralCampaign != null && StringUtils.isNotEmpty(referralCampaign.getName()) && referralCampaign.getName().toLowerCase().contains("bonanza")) {
                isBonanzaReferralActive = true;
            }
            // Link prefixes, the rewarded count and share clients are loaded only for a verified
            // me contact, matching the branch initializeView shows.
            if (meContact != null && meContact.isVerified()) {
                AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connection);
                referralURLPrefix = appPropertyDao.getString("referral.url.prefix");
                fbReferralURLPrefix = appPropertyDao.getString("fb.referral.url.prefix");
                UserReferrerDao userReferrerDao = DaoFactory.getUserReferrerDao(connection);
                if (referralCampaign != null) {
                    // Counts this user's rewarded referrals for this campaign only, keyed by the
                    // campaign identifier; without a campaign the count keeps its previous value.
                    rewardedReferralCount = userReferrerDao.getRewardedReferralCount(user.getId(), referralCampaign.getCampaignIdentifier());
                }
                initializeShareClients();
            }
        } catch (Exception e) {
            Log.e("WhizLib", "error initializing me contact", e);
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return false;
    }

    @Override
    public void initializeView() {
        // Verified users see the campaign; with no campaign the screen simply closes.
        if (meContact != null && meContact.isVerified()) {
            if (referralCampaign == null) {
                finish();
            } else {
                refereeMsgTV.setText(referralCampaign.getReferralMsg());
                referralMsgTV.setText(referralCampaign.getReferrerMsg());
                // Any maximum of zero or below, -1 included, means no limit, so the limit line is
                // hidden.
                if (referralCampaign.getMaxReferralCount() == -1 || referralCampaign.getMaxReferralCount() <= 0) {
                    referralLimitTV.setVisibility(View.GONE);
                } else {
                    // The remaining count is the maximum minus rewarded referrals. A maximum of 10
                    // with 3 rewarded shows the next-limit text with 7; with none rewarded, the
                    // full-limit text shows 10.
                    if (rewardedReferralCount > 0) {
                        referralLimitTV.setText(getResources().getString(R.string.referral_next_limit_message, referralCampaign.getMaxReferralCount() - rewardedReferralCount));
                    } else {
                        referralLimitTV.setText(getResources().getString(R.string.referral_full_limit_message, referralCampaign.getMaxReferralCount()));
                    }
                }
                // The expiry line is made visible only for a non-empty validity message, which is
                // rendered as HTML.
                if (StringUtils.isNotEmpty(referralCampaign.getValidityMessage())) {
                    referralExpiryTV.setVisibility(View.VISIBLE);
                    referralExpiryTV.setText(Html.fromHtml(referralCampaign.getValidityMessage()));
                }
                referralCodeTV.setClickable(true);
                referralCodeTV.setText(user.getReferralCode());
                referralURLTV.setText(referralURLPrefix + user.getReferralCode());
                // Tapping the code puts it on the clipboard as plain text labelled REFERRAL_CODE.
                referralCodeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("REFERRAL_CODE", user.getReferralCode());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(ReferralInfoActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                });
                // The adapter is built after initializeShareClients has filled the list, so the
                // grid shows the detected clients.
                shareClientGridView.setAdapter(new ShareClientAdapter(this, this));
                // In the verified branch, the bonanza dialog is shown each time the view is built
                // while the campaign is a bonanza.
                if (isBonanzaReferralActive) {
                    Utils.showReferralBonanzaDialog(this, "referral_bonanza_shown", true, false);
                }
            }
        } else {
            // After a successful verification result, a user who is still unverified closes the
            // screen rather than looping back to verification.
            if (verificationShown) {
                finish();
            } else {
                // Before verification, a bonanza campaign first shows its dialog while the
                // "referral_bonanza_shown" flag is still false. Otherwise verification opens for a
                // result.
                if (isBonanzaReferralActive && !Utils.getBoolean(this, "referral_bonanza_shown", false)) {
                    Utils.showReferralBonanzaDialog(this, "referral_bonanza_shown", true, true);
                } else {
                    Intent verificationIntent = new Intent(this, PhoneNumberVerificationActivity.class);
                    verificationIntent.putExtra("source", "Refer and Earn");
                    startActivityForResult(verificationIntent, REQUEST_CODE_REFERRAL_VERIFICATION);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the verification request code is handled here: OK reloads the data and cancel
        // closes the screen. Every result, other request codes included, is also passed to the
        // base class.
        switch (requestCode) {
            case REQUEST_CODE_REFERRAL_VERIFICATION:
                switch (resultCode) {
                    case RESULT_OK:
                        verificationShown = true;
                        super.onActivityResult(requestCode, resultCode, data);
                        // the verified user's code and share buttons: the screen loads again
                        initializeDataAsync();
                        break;
                    case RESULT_CANCELED:
                        // Cancelling verification leaves the user unverified, so the screen closes
                        // rather than taking the verification path again.
                        finish();
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Grid adapter over the activity's installedShareClients. It holds the activity explicitly and
     * uses mContext only for the toast shown when no SMS app can take the message.
     */
    static class ShareClientAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        final ReferralInfoActivity referralInfoActivity;

        public ShareClientAdapter(ReferralInfoActivity referralInfoActivity, Context context) {
            super();
            this.referralInfoActivity = referralInfoActivity;
            mContext = context;
            mLayoutInflater = (LayoutInflater) referralInfoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is the case for unverified users.
            return referralInfoActivity.installedShareClients == null ? 0 : referralInfoActivity.installedShareClients.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of an exception.
            return referralInfoActivity.installedShareClients == null || referralInfoActivity.installedShareClients.size() <= position ? null : referralInfoActivity.installedShareClients.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final String clientName = referralInfoActivity.installedShareClients.get(position);
            final String clientPackage = referralInfoActivity.installedShareClientsMap.get(clientName);

            // Reuses the recycled row when given one, and inflates a new one otherwise.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_share_client, parent, false);
            }
            final View mView = view;

            TextView shareClientNameTV = (TextView) mView.findViewById(R.id.share_client_name);
            ImageView shareClientIconImageView = (ImageView) mView.findViewById(R.id.share_client_icon);

            shareClientNameTV.setText(clientName);
            shareClientIconImageView.setImageResource(ReferralInfoActivity.clientIconMap.get(clientName));
            // The listener is set again on every bind, so a recycled row always shares to the
            // client now shown in it, not the one it showed before.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", clientName);
                    // Each tap is logged as a "Referral Share" event, with the client name as
                    // source, before the share starts.
                    referralInfoActivity.logEvent("Referral Share", bundle);
                    // Messages has no package, so it uses an SMS view intent with the share
                    // message in sms_body; if no app can handle it, a toast is shown instead.
                    if (ReferralInfoActivity.MESSAGES.equalsIgnoreCase(clientName)) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.putExtra("sms_body", String.format(referralInfoActivity.referralCampaign.getShareMessage(), referralInfoActivity.referralURLPrefix  + referralInfoActivity.user.getReferralCode(), referralInfoActivity.user.getReferralCode()));
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        try {
                            referralInfoActivity.startActivity(smsIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, clientName + " is not Installed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Other clients go through shareReferralURL with the package found by
                        // getShareClient.
                        referralInfoActivity.shareReferralURL(clientName, clientPackage);
                    }
                }
            });
            return mView;
        }
    }
}
