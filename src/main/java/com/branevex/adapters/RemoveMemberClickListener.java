/*
 * Removes a member from a split when that row's remove control is clicked. With no group or an
 * ad-hoc group, the member is dropped from the list. With a saved group, only members flagged as
 * new are dropped, and existing ones are marked deleted with their amount set to 0. Splits are
 * then recalculated and the list refreshed. Split totals are also updated when the split is not
 * equal.
 */
package com.branevex.adapters;

import android.view.View;

import com.branevex.db.model.SplitGroupMember;

final class RemoveMemberClickListener implements View.OnClickListener {
    final SplitContactAdapter owner;
    /**
     * Index into owner.members, captured when the row was bound. A negative value makes the click
     * do nothing.
     */
    final int position;

    RemoveMemberClickListener(SplitContactAdapter adapter, int pos) {
        owner = adapter;
        position = pos;
    }

    @Override
    public final void onClick(final View view) {
        if ((owner.splitGroup == null) || owner.splitGroup.isAdhoc()) {
            if (this.position >= 0) {
                owner.members.remove(this.position);
                owner.fragment.onMemberRemoved(this.position);
                owner.recalculateSplits();
                owner.notifyDataSetChanged();
            }
        }
        else {
            if (this.position >= 0 && owner.members != null) {
                SplitGroupMember member = owner.members.get(this.position);
                if(member.isNewMember()) {
                    owner.members.remove(this.position);
                    owner.fragment.onMemberRemoved(this.position);
                } else {
                    // Existing members of a saved group stay in the list, flagged and zeroed,
                    // instead of being removed.
                    member.setDeletedFromTransaction(true);
                    member.setSplitAmount(0.0);
                }
                owner.recalculateSplits();
                owner.make(false);
                owner.notifyDataSetChanged();
            }
        }
        // Runs for both branches above, after the member list has changed.
        if (!owner.isEqualSplit()) {
            owner.updateSplitTotals();
        }
    }
}
