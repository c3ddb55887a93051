/*
 * The first screen of the no-data flow, which inflates its layout and sends taps on the go button
 * to LetsGoClickListener. The data hooks below are empty.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branevex.whizlib.R;

public class NoDataFragmentStart extends BaseFragment {

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_no_data_start,container,false);
        Button goBtn = (Button)fragmentView.findViewById(R.id.letsGoBtn);
        goBtn.setOnClickListener(new LetsGoClickListener(this));
        return fragmentView;
    }

    /**
     * Left empty because this screen shows only fixed layout and loads nothing.
     */
    @Override
    protected final void loadData() {

    }

    @Override
    public final void refreshData() {

    }
}
