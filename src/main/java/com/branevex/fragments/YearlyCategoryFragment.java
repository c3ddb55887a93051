/*
 * Yearly variant of the period category screen, with its view built entirely by
 * PeriodCategoryFragment.onCreateView. onAttach runs the parent attach and then stores the
 * attaching activity in attachedContext.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YearlyCategoryFragment extends PeriodCategoryFragment {

    private Context attachedContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
