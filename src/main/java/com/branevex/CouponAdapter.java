/*
 * Backs a list of coupon cards, each showing a coupon's code, its assigned reason as a title,
 * amount, campaign source, expiry date and image, plus copy and terms buttons. The coupon list and
 * a map of terms keyed by lower-cased campaign name are set in the constructor, or swapped
 * together through updateData. getView builds a CouponCopyClickListener and a TermsClickListener
 * for each row, so both hold that row's current coupon. The copy listener reads this adapter's
 * clipboard and context, and the terms listener calls back into showTerms.
 */
package com.branevex;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.Coupons;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public final class CouponAdapter extends BaseAdapter {

    /**
     * Package-private so the click listeners can show toasts, log events and build dialogs with
     * it.
     */
    Context context;
    private List<Coupons> coupons;
    /**
     * getView matches keys against the lower-cased campaign name, so an entry whose key has
     * upper-case letters never shows the info button.
     */
    private Map < String, String > termsByCampaign;
    private LayoutInflater inflater;
    /**
     * Shared by every row; the pattern gives a two-digit day, an abbreviated month name and a
     * four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

    /**
     * Looked up once in the constructor and read directly by CouponCopyClickListener; when it is
     * null, getView hides every copy button.
     */
    ClipboardManager clipboard;

    public CouponAdapter(final Context context, final List < Coupons > coupons, final Map < String, String > termsByCampaign) {
        super();
        this.context = context;
        this.coupons = coupons;
        this.termsByCampaign = termsByCampaign;
        this.inflater =
                (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clipboard =
                (ClipboardManager) this.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the list and the terms map together, then asks the attached list to redraw; a null
     * list makes getCount return 0.
     */
    public void updateData(List < Coupons > coupons2, Map < String, String > terms) {
        coupons = coupons2;
        termsByCampaign = terms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(final int position) {
        // Indexes at or past the end give null instead of throwing.
        return coupons == null || coupons.size() <= position ?
                null : coupons.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Unlike getItem, this indexes the list directly and relies on the list view asking only
        // for positions below getCount.
        Coupons coupon = coupons.get(position);
        // A recycled card is reused as is, so each branch below sets both the content and the
        // visibility of the views it touches.
        View cardView =
                convertView != null ? convertView :
                        inflater
                                .inflate(R.layout.mv_credits_details_item, parent, false);

        View copyBtn = cardView.findViewById(R.id.voucher_code_copy);
        View infoBtn = cardView.findViewById(R.id.voucher_code_info);

        TextView voucherCode = (TextView) cardView.findViewById(R.id.voucher_code);
        TextView title = (TextView) cardView.findViewById(R.id.credits_title);
        TextView amount = (TextView) cardView.findViewById(R.id.credits_amount);
        TextView source = (TextView) cardView.findViewById(R.id.credits_source);
        TextView expiryDate = (TextView) cardView.findViewById(R.id.credits_expiry_date);
        ImageView imageView = (ImageView) cardView.findViewById(R.id.credits_voucher_image);

        voucherCode.setText(coupon.getCouponCode());

        String reason = coupon.getAssignedReason();
        if (StringUtils.isNotEmpty(reason)) {
            int atrIndex = reason.indexOf("@");
            if (atrIndex >= 0) {
                // Text from the last word before the "@" onwards is shown smaller
                int lastSpaceIndex = reason.substring(0, atrIndex).lastIndexOf(" ");
                SpannableString ss = new SpannableString(reason);
                ss.setSpan(new RelativeSizeSpan(1f), 0, lastSpaceIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.75f), lastSpaceIndex + 1, reason.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(ss);
            } else {
                title.setText(reason);
            }
        } else {
            title.setText("");
        }

        // Zero or negative amounts hide the field; positive ones are formatted by
        // Utils.getCurrencyFormatNoDecimals.
        if (coupon.getAmount() > 0) {
            amount.setVisibility(View.VISIBLE);
            amount.setText(
                    Utils.getCurrencyFormatNoDecimals()
                            .format(coupon.getAmount()));
        } else {
            amount.setVisibility(View.GONE);
        }

        source.setText(coupon.getCampaignName() + " voucher");

        // The visible expiry text fills the voucher_expiry_message string resource with the
        // formatted date.
        if (!coupon.isHideExpiryDate()) {
            expiryDate.setVisibility(View.VISIBLE);
            expiryDate.setText(
                    context.getResources()
                            .getString(
                                    R.string.voucher_expiry_message,
                                    dateFormat.format(coupon.getExpiryDate())));
        } else {
            expiryDate.setVisibility(View.GONE);
        }

        // Hidden up front so a recycled card does not keep showing the previous coupon's image
        // when this coupon has none or names an unknown drawable.
        imageView.setVisibility(View.GONE);
        String imageUrl = coupon.getCouponImageUrl();
        if (StringUtils.isNotEmpty(imageUrl)) {
            // URLs are loaded remotely, except that one specific file name maps to a bundled
            // drawable; getIdentifier returns 0 when that drawable is missing, which falls through
            // to remote loading.
            if (imageUrl.startsWith("http")) {
                int drawableId = -1;
                if (imageUrl.endsWith("olalogo.png")) {
                    drawableId =
                            context.getResources()
                                    .getIdentifier(
                                            "logo_ola",
                                            "drawable",
                                            context.getPackageName());
                }

                if (drawableId > 0) {
                    imageView.setImageResource(drawableId);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance()
                            .displayImage(imageUrl, imageView, Utils.IMAGE_OPTIONS);
                }
            } else {
                // Any other value is taken as the name of a drawable in this app's package; an
                // unknown name leaves the image hidden.
                int drawableId =
                        context.getResources().getIdentifier(
                                imageUrl,
                                "drawable",
                                context.getPackageName());
                if (drawableId > 0) {
                    imageView.setImageResource(drawableId);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Without a clipboard service nothing can be copied, so the copy button is hidden and no
        // listener is attached to it.
        if (clipboard != null) {
            CouponCopyClickListener copyClickListener = new CouponCopyClickListener(this, coupon);
            voucherCode.setClickable(true);
            voucherCode.setOnClickListener(copyClickListener);
            copyBtn.setVisibility(View.VISIBLE);
            copyBtn.setOnClickListener(copyClickListener);
        } else {
            copyBtn.setVisibility(View.GONE);
        }

        // Lower-cased once and passed to the listener, so showTerms looks up the same key that was
        // checked here.
        final String campaignName = coupon.getCampaignName().toLowerCase();
        if (termsByCampaign != null && termsByCampaign.containsKey(campaignName)) {
            infoBtn.setVisibility(View.VISIBLE);
            infoBtn.setOnClickListener(new TermsClickListener(this, campaignName));
        } else {
            infoBtn.setVisibility(View.GONE);
        }

        return cardView;
    }

    /**
     * Shows the terms stored for campaignName in a dialog whose Close button only dismisses it;
     * TermsClickListener calls this with the lower-cased name.
     */
    public void showTerms(final String campaignName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Terms & Conditions");
        builder.setMessage(termsByCampaign.get(campaignName));
        builder.setPositiveButton("Close", new DialogDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
