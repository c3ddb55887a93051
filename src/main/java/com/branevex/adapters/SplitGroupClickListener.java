/*
 * Opens the split group timeline screen for the group a row was bound to, passing the group's id
 * and name as intent extras. The adapter's context is used both to build the intent and to start
 * the activity.
 */
package com.branevex.adapters;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.SplitGroupsTimelineActivity;
import com.branevex.db.model.SplitGroup;

final class SplitGroupClickListener implements View.OnClickListener
{
    final SplitGroupsAdapter adapter;
    final SplitGroup group;
    SplitGroupClickListener(SplitGroupsAdapter adapter, SplitGroup group)
    {
        this.adapter = adapter;
        this.group = group;
    }
    @Override
    public final void onClick(View arg0)
    {
        Intent intent = new Intent(adapter.context, SplitGroupsTimelineActivity.class);
        intent.putExtra("PROPERTY_SPLIT_GROUP_ID", group.getSplitGroupId());
        intent.putExtra("PROPERTY_SPLIT_GROUP_NAME", group.getGroupName());
        adapter.context.startActivity(intent);
    }
}
