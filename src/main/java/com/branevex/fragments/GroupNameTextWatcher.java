/*
 * Marks the split as edited when the group name text differs from the fragment's stored groupName.
 */
package com.branevex.fragments;

import android.text.Editable;
import android.text.TextWatcher;

final class GroupNameTextWatcher implements TextWatcher {
    final SplitNewGroupFragment splitFragment;

    GroupNameTextWatcher(SplitNewGroupFragment splitFragment1) {
        splitFragment = splitFragment1;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
        // This is the only place the flag is set, and it is never cleared here, so retyping the
        // original name leaves it true.
        if (!charSequence.toString().equals(splitFragment.groupName)) {
            splitFragment.splitEdited = true;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
