/*
 * Shows the phone-to-bank screen and passes this fragment to a NoDataLinkPhoneClickListener on its
 * remove button; it loads and refreshes nothing.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.whizlib.R;

public class NoDataFragmentLinkPhoneToBank extends BaseFragment {

	BaseActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_data_update_phone_in_bank, container, false);

        ImageView removeButton = (ImageView) view.findViewById(R.id.removeBtn);
        
        // Keeps the host as a NoDataFlowActivity. If the host is another activity, the cast fails,
        // the error is logged and activity is left unset.
        try {
            activity = (NoDataFlowActivity) getBaseActivity();
        } catch ( Exception e){
        	Log.e("BaseFragment","",e);
        }
        
        removeButton.setOnClickListener(new NoDataLinkPhoneClickListener(this));
        return view;
    }

    @Override
    protected final void loadData() {
        
    }

    @Override
    public final void refreshData() {
    }
}
