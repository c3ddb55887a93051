/*
 * Caches the group name view, the members container and the clickable group layout of one split
 * group row; they are looked up once when the row is created, so binding does not search the view
 * tree again.
 */
package com.branevex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.whizlib.R;

public final class SplitGroupViewHolder extends RecyclerView.ViewHolder
{
    TextView groupNameView;
    LinearLayout membersContainer;
    LinearLayout groupLayout;

    public SplitGroupViewHolder(View view)
    {
        super(view);
        this.groupNameView = (TextView) view.findViewById(R.id.groupName);
        this.membersContainer = (LinearLayout) view.findViewById(R.id.membersContainer);
        this.groupLayout = (LinearLayout) view.findViewById(R.id.split_group_ll);
    }
}
