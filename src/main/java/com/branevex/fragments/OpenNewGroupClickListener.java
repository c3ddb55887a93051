/*
 * On click, replaces the content of split_fragment_container with a fresh SplitNewGroupFragment.
 * The transaction is committed without adding a back stack entry.
 */
package com.branevex.fragments;

import android.view.View;

import com.branevex.whizlib.R;

final class OpenNewGroupClickListener implements View.OnClickListener {
    final SplitStartFragment startFragment;

    OpenNewGroupClickListener(SplitStartFragment splitStartFragment1) {
        startFragment = splitStartFragment1;
    }

    @Override
    public void onClick(View view) {
        startFragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.split_fragment_container, new SplitNewGroupFragment()).commit();
    }
}
