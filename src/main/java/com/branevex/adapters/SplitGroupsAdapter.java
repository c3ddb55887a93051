/*
 * Lists split groups in a RecyclerView, each with its name and one row per member showing a
 * picture and a first name. Members are queried from the database on every bind, while member
 * pictures come from DataCache by phone number. Clicking a group opens its timeline through
 * SplitGroupClickListener, which reads this adapter's context. The context passed in must be a
 * BaseActivity, because its connection provides the DAOs.
 */
package com.branevex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.utils.ContactUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class SplitGroupsAdapter extends RecyclerView.Adapter
{
    Context context;
    List<SplitGroup> groups;
    ContactDao contactDao;
    SplitGroupMemberDao memberDao;
    public SplitGroupsAdapter(Context context, List<SplitGroup> groups)
    {
        // If a DAO cannot be obtained, the error is only logged, the field stays null and the
        // adapter is still built.
        try
        {
            this.contactDao = DaoFactory.getContactDao(((BaseActivity) context).getConnection());
            this.memberDao = DaoFactory.getSplitGroupMemberDao(((BaseActivity) context).getConnection());
        }
        catch (SQLException e)
        {
            Log.e("SplitGCListAdapter", "", e);
        }
        this.groups = groups;
        this.context = context;
    }
    @Override
    public final int getItemCount()
    {
        return groups != null ? groups.size() : 0;
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SplitGroupViewHolder viewHolder = (SplitGroupViewHolder) holder;
        SplitGroup group = groups.get(position);
        viewHolder.groupNameView.setText(group.getGroupName());
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // A recycled holder still holds the previous group's member rows, so they are removed
        // before new ones are added.
        viewHolder.membersContainer.removeAllViews();
        List<SplitGroupMember> members = this.memberDao.getBySplitGroupId(group.getSplitGroupId());
        for (SplitGroupMember member : members)
        {
            LinearLayout container = viewHolder.membersContainer;
            boolean isAdmin = member.getPhoneNumber().equals(group.getCreatedBy());
            // Inflated with the container as parent but not attached, so layout parameters come
            // from the container; addView below attaches it.
            LinearLayout memberLayout = (LinearLayout)inflater.inflate(R.layout.split_group_member_item, container, false);
            ImageView profilePicView = (ImageView) memberLayout.findViewById(R.id.profilePic);
            TextView contactNameView = (TextView) memberLayout.findViewById(R.id.contactName);
            // The picture comes from the cached contact for the member's phone number, while the
            // name shown is the member's own first name.
            Contact contact = DataCache.getInstance(this.context).getContact(member.getPhoneNumber());
            ContactUtils.setContactImage(context,  profilePicView, contact.getProfilePicture(),
                        R.drawable.ic_split_silhoutte, 32);
            contactNameView.setText(member.getFirstName());
            container.addView(memberLayout);
        }

        viewHolder.groupLayout.setOnClickListener(new SplitGroupClickListener(this, group));

    }
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // inflate your view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.split_groups_item, parent, false);
        return new SplitGroupViewHolder(view);
    }

    public final void setGroups(List<SplitGroup> groups)
    {
        // Reuses the list held since construction by clearing it and copying the new groups in; a
        // null list is replaced by a new one. notifyDataSetChanged then rebinds every row.
        if (this.groups == null)
            this.groups = new ArrayList<SplitGroup>();
        else
            this.groups.clear();
        for (SplitGroup group : groups) this.groups.add(group);
        notifyDataSetChanged();
    }
}
