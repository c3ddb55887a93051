/*
 * Builds, shows and hides the dismissible message cards in the activity's
 * user_message_display_area container. showMessages picks the cards by the activity's class. On
 * SummaryActivity it either starts a ReferralLoadTask, whose result decides between the referral
 * banner and showSummaryBanners, or it calls showSummaryBanners directly; on
 * AllAccountDetailsActivity it handles one new-feature card. Each card's tag is the same as its
 * preference key: a swipe stores false under that key, and later calls hide the card with GONE
 * instead of rebuilding it. Cards are created through addBanner, which inflates, tags, wires
 * swipe-dismiss and sets margins, and resetBanners sets every key back to true.
 */
package com.branevex.messages;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.config.AppConfig;
import com.branevex.views.SwipeDismissTouchListener;
import com.branevex.whizlib.R;

/**
 * Manager class for all the dynamic information cards shown to the user
 */
public final class DisplayMessagesManager {

    BaseActivity activity;
    ViewGroup messageContainer;
    LayoutInflater inflater;
    /**
     * These fields are package-private so the listener and task classes can reach them;
     * ReferralLoadTask writes these two in the background and reads them in its onPostExecute.
     */
    boolean referralEligible = false;
    String referralMessage = null;

    private final String tag = "DisplayMessagesManager";

    public DisplayMessagesManager(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // This can be null when the layout has no such view; showMessages then does nothing, but
        // addBanner and showSummaryBanners need it non-null.
        this.messageContainer = (ViewGroup) activity.findViewById(R.id.user_message_display_area);
    }

    public final void showMessages() {
        if (messageContainer != null) {
            // The class names are compared exactly, so a subclass of either activity matches
            // neither branch.
            if (activity.getClass().getName().equals(SummaryActivity.class.getName())) {
                if (!AppConfig.bankPrefixEnabled) {
                    // With the bank prefix off, the referral check runs first on the thread pool,
                    // and its onPostExecute falls back to showSummaryBanners when no referral
                    // banner is due.
                    new ReferralLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showSummaryBanners();
                }

            } else if (activity.getClass().getName().equals(AllAccountDetailsActivity.class.getName())) {
                // The lookup comes before the flag check so that a card built earlier is reused or
                // hidden instead of added twice.
                View v = messageContainer.findViewWithTag("show_ac_alert");
                if (Utils.getBoolean(activity, "show_ac_alert", true)) {
                    if (v == null) {
                        v = activity.getLayoutInflater().inflate(R.layout.user_account_newfeature_msg, null);

                        // Set tag so that we can find it later.
                        v.setTag("show_ac_alert");
                        bindClickListener(v, null);
                        // addView must come first. The view was inflated without a parent, so only
                        // the container gives it the LinearLayout params that setMargins needs.
                        messageContainer.addView(v);
                        int sideMargins = (int) activity.getResources().getDimension(R.dimen.card_view_marging_left_right);
                        int tbMargins = (int) activity.getResources().getDimension(R.dimen.card_view_marging_top_bottom);
                        setMargins(v, sideMargins, tbMargins, sideMargins, tbMargins);
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                } else if (v != null) {
                    v.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Inflates a card, sets its icon, HTML text and background, tags it and appends it to the
     * container; it always adds a new view, so callers check findViewWithTag first.
     */
    void addBanner(String tag, int iconResId, String msg, int color, View.OnClickListener clickListener) {
        View v = inflater.inflate(R.layout.user_message_card, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.user_message_image);

        // A zero or negative resource id hides the icon.
        if (iconResId > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResId);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView textView = (TextView) v.findViewById(R.id.user_message_text);
        textView.setText(Html.fromHtml(msg));

        // Only a plain view goes through the sign check. As an int, any color with alpha 0x80 or
        // above is negative, so an opaque color such as 0xFF2196F3 becomes white there.
        if (v instanceof CardView) {
            ((CardView) v).setCardBackgroundColor(color);
        } else {
            v.setBackgroundColor(color >= 0 ? color : 0xFFFFFFFF);
        }

        // Set tag so that we can find it later.
        v.setTag(tag);

        // The tag set above is also the key DismissBannerListener writes, so it must match the
        // flag the caller checks before showing the card.
        bindClickListener(v, clickListener);
        messageContainer.addView(v);
        int sideMargins = (int) activity.getResources().getDimension(R.dimen.card_view_marging_left_right);
        int tbMargins = (int) activity.getResources().getDimension(R.dimen.card_view_marging_top_bottom);
        setMargins(v, sideMargins, tbMargins, sideMargins, tbMargins);
    }

    /**
     * Every card gets a swipe-dismiss touch listener; without a click listener the view is only
     * marked clickable, and a tap then has no action.
     */
    private View bindClickListener(View v, View.OnClickListener clickListener) {
        if (clickListener != null) {
            v.setOnClickListener(clickListener);
        } else {
            v.setClickable(true);
        }

        v.setOnTouchListener(new SwipeDismissTouchListener(v, null, new DismissBannerListener(this)));
        return v;
    }

    /**
     * The cast holds only when the container is a LinearLayout, whose addView supplies
     * LinearLayout.LayoutParams to a view inflated without a parent.
     */
    private static View setMargins(View v, int l, int t, int r, int b) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.setMargins(l, t, r, b);
        return v;
    }

    /**
     * Display promotional banners
     * <ul>
     * <li> Prompt to reminder user to turn on automatic backup
     * <li> Prompt user to set budget
     */
    final void showSummaryBanners() {
        // The default preferences supply the auto-backup setting and the stored budget; the
        // dismiss flags are read through Utils.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // only show these messages when the bank prefix is not enabled
        if (!AppConfig.bankPrefixEnabled) {

            // Encourage user to enabled automated backup
            View bannerView = messageContainer.findViewWithTag("DM_AUTO_BACKUP_BANNER");
            boolean autoDailyBackupChecked = preferences.getBoolean("pref_key_auto_daily_backup_enabled", false);

            boolean isNewInstall = false;
            // isNewInstall needs this stored version to equal the running one and a load count of
            // 3 or less: load 2 hides the banner, and load 4 lets it show.
            int installedAppVersionName = Utils.getInt(activity, "NEW_INSTALL_VERSION", 0);

            // the banner is held back during the first three loads after a new install
            if (Utils.getAppVersion(activity) == installedAppVersionName && activity.getLoadCount() <= 3) {
                isNewInstall = true;
            }
            // The card shows only when it is not dismissed, daily auto backup is off and this is
            // not a fresh install; any other case hides an existing card.
            if (Utils.getBoolean(activity, "DM_AUTO_BACKUP_BANNER", true) && !autoDailyBackupChecked && !isNewInstall) {
                if (bannerView == null) {
                    int iconResId = R.drawable.ic_backup_data;
                    String msg = "<b>Keep your personal data safe & secure.</b><br/>Click to enable encrypted auto backup.";
                    addBanner("DM_AUTO_BACKUP_BANNER", iconResId, msg, activity.getResources().getColor(R.color.branevex_primary_color),
                            new AutoBackupClickListener(this));
                } else {
                    bannerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerView != null)
                    bannerView.setVisibility(View.GONE);
            }
        }

        // ask user to set a budget if user has not set it already
        View bannerView = messageContainer.findViewWithTag("DM_SET_BUDGET_BANNER");
        // This banner is checked whatever the bank prefix setting is. A stored budget of 0, which
        // is also the default, counts as unset: 0 shows the card and 5000 hides it.
        if (Utils.getBoolean(activity, "DM_SET_BUDGET_BANNER", true) &&
                preferences.getInt("pref_key_set_budget", 0) == 0) {
            if (bannerView == null) {
                int iconResId = R.drawable.ic_set_monthly_budget;
                String msg = "<b>Like keeping your spend under control?</b><br/>To get started, set your monthly budget.";
                addBanner("DM_SET_BUDGET_BANNER", iconResId, msg, activity.getResources().getColor(R.color.branevex_primary_color),
                        new SetBudgetClickListener(this));
            } else {
                bannerView.setVisibility(View.VISIBLE);
            }

        } else {
            if (bannerView != null)
                bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reset all banners to default state
     */
    public final void resetBanners() {
        // Puts every dismiss flag back to true and the proximity usage count back to 0. Cards
        // hidden with GONE reappear on the next showMessages or showSummaryBanners, because both
        // recheck the flags.
        Utils.putBoolean(activity, "DM_REFER_AND_EARN", true);
        Utils.putBoolean(activity, "DM_AUTO_BACKUP_BANNER", true);
        Utils.putBoolean(activity, "DM_SET_BUDGET_BANNER", true);
        Utils.putBoolean(activity, "DM_REIMBURSEMENTS_FRAGMENT_HINT", true);
        Utils.putBoolean(activity, "DM_REIMBURSED_FRAGMENT_HINT", true);
        Utils.putBoolean(activity, "show_ac_alert", true);
        Utils.putBoolean(activity, "show_bills_alert", true);
        Utils.putBoolean(activity, "protect_bank_balance_msg", true);
        Utils.putBoolean(activity, "SHOW_SPLIT_INTRO", true);

        Utils.putInt(activity, "proximity.usage.count", 0);
    }

}
