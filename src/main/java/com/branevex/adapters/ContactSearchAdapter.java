/*
 * Shows a searchable list of contacts and split groups for a picker: ContactFilter fills the list
 * from the database, and each row hands its item back through the picker callback when clicked.
 * The callback and the includeSplitGroups flag are package-visible because the filter and the
 * click listener read them.
 */
package com.branevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.fragments.ContactPickerCallback;
import com.branevex.utils.ContactUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;

public final class ContactSearchAdapter extends ArrayAdapter<ContactType> implements Filterable
{
    boolean includeSplitGroups = true;
    ContactPickerCallback listener;
    public ContactSearchAdapter(Context context, ContactPickerCallback listener, boolean includeSplitGroups)
    {
        // Resource id 0 is never used for inflation, since getView inflates split_contact_row
        // itself; the backing list stays empty until the filter publishes results.
        super(context, 0, new ArrayList<ContactType>());
        this.listener = listener;
        this.includeSplitGroups = includeSplitGroups;
    }
    public ContactSearchAdapter(Context context, ContactPickerCallback listener)
    {
        this(context, listener, true);
    }
    @Override
    public final View getView(final int position, View v, ViewGroup parent)
    {
        final ContactType item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        //checking if the view is null
        if (null == v)
        {
            v = inflater.inflate(R.layout.split_contact_row, null, false);
        }
        // A new listener is set on every bind so a recycled row reports the item it shows now, not
        // the one it showed before.
        v.setOnClickListener(new ContactClickListener(this, item));
        //finding profile pic view
        ImageView profilePicView = ((ImageView) v.findViewById(R.id.profilePic));

        ContactUtils.setContactImage(getContext(),  profilePicView, item.getProfilePictureUri(),
                item instanceof SplitGroup ? R.drawable.ic_split_group_contacts :
                        R.drawable.ic_split_profile_pic_generic,  48);

        //finding text views
        TextView nameView = ((TextView) v.findViewById(R.id.name));
        TextView phoneNumberView = ((TextView) v.findViewById(R.id.phoneNumber));

        nameView.setText(item.getName());

        // Only contacts have a phone number; split groups set the field to empty text so a
        // recycled row does not keep an old number.
        if (item instanceof Contact)
            phoneNumberView.setText(((Contact) item).getPhoneNumber());

        else
            phoneNumberView.setText("");

        return v;
    }
    /**
     * Created once with the adapter, so every getFilter call returns the same filter.
     */
    Filter filter = new ContactFilter(this);
    @Override
    public final Filter getFilter()
    {
        return this.filter;
    }



}
