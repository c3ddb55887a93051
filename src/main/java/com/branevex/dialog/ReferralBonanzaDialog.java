package com.branevex.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Announces the referral bonanza. Shown from the summary it leads to the referral screen; shown
 * from the referral screen (fromReferral) it may start phone verification (launchVerification).
 */
public class ReferralBonanzaDialog extends DialogFragment {

    boolean fromReferral;

    boolean launchVerification;

    public static ReferralBonanzaDialog newInstance(boolean fromReferral, boolean launchVerification) {
        ReferralBonanzaDialog dialog = new ReferralBonanzaDialog();
        Bundle args = new Bundle();
        args.putBoolean("from_referral", fromReferral);
        args.putBoolean("launch_verification", launchVerification);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromReferral = getArguments().getBoolean("from_referral");
        launchVerification = getArguments().getBoolean("launch_verification");
        getDialog().setTitle("Referral bonanza");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView banner = new TextView(getActivity());
        banner.setText("Refer your friends and earn credits for every friend who joins.");
        banner.setOnClickListener(new ReferralBonanzaBannerListener(this));
        layout.addView(banner);
        Button button = new Button(getActivity());
        button.setText(fromReferral && launchVerification ? "VERIFY NOW" : "OK");
        button.setOnClickListener(fromReferral ? new ReferralBonanzaVerifyListener(this) : new ReferralBonanzaBannerListener(this));
        layout.addView(button);
        return layout;
    }
}
