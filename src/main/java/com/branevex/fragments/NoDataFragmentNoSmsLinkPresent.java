/*
 * Shows the no-SMS-link screen and passes this fragment to a NoDataNoSmsClickListener on its
 * remove button; loadData and refreshData do nothing.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branevex.activities.NoDataFlowActivity;
import com.branevex.whizlib.R;

public class NoDataFragmentNoSmsLinkPresent extends BaseFragment {

    static String TAG = "NoDataFragmentIsBankPresent";
	NoDataFlowActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_data_no_sms_link_present, container, false);
        ImageView removeButton = (ImageView) view.findViewById(R.id.removeBtn);
        // A failed cast to NoDataFlowActivity is ignored without logging, leaving activity unset
        // for anything that reads it later.
        try {
            activity = (NoDataFlowActivity) getBaseActivity();
        } catch ( Exception e){
        }
        removeButton.setOnClickListener(new NoDataNoSmsClickListener(this));
        return view;
    }

    @Override
    protected final void loadData() {
        
    }

    @Override
    public final void refreshData() {
    }
}
