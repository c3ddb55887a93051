/*
 * On click, replaces whatever the split screen's fragment container shows with a new
 * SplitSelectFromExistingGroupsFragment. The transaction is not added to the back stack.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.whizlib.R;

final class OpenExistingGroupsClickListener implements View.OnClickListener {
    final SplitStartFragment startFragment;

    OpenExistingGroupsClickListener(SplitStartFragment splitStartFragment1) {
        startFragment = splitStartFragment1;
    }

    @Override
    public void onClick(View view) {
        startFragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.split_fragment_container, new SplitSelectFromExistingGroupsFragment()).commit();
    }
}
