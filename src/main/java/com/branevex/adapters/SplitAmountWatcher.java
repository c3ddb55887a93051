/*
 * Watches a split amount field and writes each change into the matching member. Position -1 stands
 * for the adapter's selfMember, and any other value indexes owner.members. Every text change sets
 * the member's amount and refreshes the adapter's split totals. The edit flag is raised only when
 * the parsed value differs from the stored one.
 */
package com.branevex.adapters;

import android.text.Editable;
import android.text.TextWatcher;

import com.branevex.db.model.SplitGroupMember;

final class SplitAmountWatcher implements TextWatcher {
    final int position;
    final SplitContactAdapter owner;

    SplitAmountWatcher(SplitContactAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
        SplitGroupMember member;
        if (this.position == -1) {
            member = this.owner.selfMember;
        }
        else {
            member = this.owner.members.get(this.position);
        }
        try {
            // Everything except digits and dots is removed first, so "1,250.50" parses as 1250.5.
            // Empty text, or text such as "1.2.3", throws, and the amount is then set to 0.
            double splitAmount = Double.parseDouble(text.toString().replaceAll("[^0-9\\.]", ""));
            // Exact double comparison. Setting the same value again, as when a row's text is
            // refilled, does not raise the edit flag.
            if (splitAmount != member.getSplitAmount()) {
                this.owner.setEditFlag(true);
            }
            member.setSplitAmount(splitAmount);
        } catch (NumberFormatException ex) {
            member.setSplitAmount(0.0);
        }
        this.owner.updateSplitTotals();
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }
}
