/*
 * On click, shows the progress view, then reads each row of the linked accounts layout. For each
 * row it maps the account id text to whether that row's unlink switch is checked, stores this in
 * autoLinkStates, and calls saveAutoLinkBanks.
 */
package com.branevex.fragments;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.branevex.whizlib.R;

final class UnlinkAccountsClickListener implements View.OnClickListener {
    final UnlinkedAccountsDialogFragment unlinkedDialogFragment;

    UnlinkAccountsClickListener(UnlinkedAccountsDialogFragment unlinkedDialogFragment1) {
        unlinkedDialogFragment = unlinkedDialogFragment1;
    }

    @Override
    public void onClick(View view) {
        unlinkedDialogFragment.progressView.setVisibility(View.VISIBLE);
        for (int i = 0; i < unlinkedDialogFragment.linkedAccountsLayout.getChildCount(); i++) {
            View childAt = unlinkedDialogFragment.linkedAccountsLayout.getChildAt(i);
            TextView accountIdView = (TextView) childAt.findViewById(R.id.account_id);
            Switch unlinkSwitch = (Switch) childAt.findViewById(R.id.switch_unlink_account);
            unlinkedDialogFragment.autoLinkStates.put(accountIdView.getText().toString(), unlinkSwitch.isChecked());
            // saveAutoLinkBanks is called inside the loop, once per row, rather than once after
            // all rows are read.
            unlinkedDialogFragment.saveAutoLinkBanks();
        }
    }
}
