/*
 * A click only launches a background RefreshContactsTask for the fragment's base activity.
 */
package com.branevex.fragments;

import android.util.Log;
import android.view.View;

import com.branevex.tasks.RefreshContactsTask;

final class SaveSplitGroupClickListener implements View.OnClickListener {
    final SplitNewGroupFragment splitFragment;

    SaveSplitGroupClickListener(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void onClick(View view) {
        try {
            // Any exception while creating or starting the task is logged and swallowed, so it
            // does not escape the click handler.
            new RefreshContactsTask(splitFragment.getBaseActivity()).execute(new Void[0]);
        } catch (Exception e) {
            Log.e("SplitNewGroupFragment", "", e);
        }
    }
}
