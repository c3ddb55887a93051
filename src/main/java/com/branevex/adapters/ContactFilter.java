/*
 * Runs the contact search behind ContactSearchAdapter's filter: the typed text becomes a full-text
 * prefix query, matching rows become Contact or SplitGroup items, and those items replace the
 * adapter's contents. Filter calls performFiltering off the UI thread and publishResults on it, so
 * the database work sits in search and only the adapter update sits in publishResults. The
 * database connection and the include-split-groups flag are both read from the adapter.
 */
package com.branevex.adapters;

import android.util.Log;
import android.widget.Filter;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

final class ContactFilter extends Filter
{
    final ContactSearchAdapter adapter;
    ContactFilter(ContactSearchAdapter adapter)
    {
        this.adapter = adapter;
    }
    @Override
    protected final FilterResults performFiltering(CharSequence constraint)
    {
        // A null constraint is searched as an empty string.
        String constraintValue = (constraint != null) ? constraint.toString() : "";
        List<ContactType> contacts = search(constraintValue);
        FilterResults ret  = new FilterResults();
        ret.values = contacts;
        ret.count = contacts.size();
        return ret;
    }
    @Override
    protected final void publishResults(CharSequence sequence, FilterResults result)
    {
        // The adapter is emptied first, so a search with no results leaves an empty list and
        // invalidates the data set instead of only reporting a change.
        adapter.clear();
        if (null != result && result.count > 0)
            adapter.addAll((List<ContactType>)result.values);
        if (result.count > 0)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();

    }
    private List<ContactType> search(String constraint)
    {
        // build a prefix query for the full-text index, one term per word
        StringBuffer query = new StringBuffer();
        // Each word becomes a prefix term, so "pizza  hut" gives "pizza* hut*". Text with leading
        // spaces splits into an empty first word, which is skipped.
        for (String word : constraint.split("\\s+"))
        {
            if (word.length() == 0)
                continue;
            if (query.length() > 0)
                query.append(" ");
            query.append(word).append("*");
        }
        List<ContactType> contacts = new ArrayList<ContactType>();
        try
        {
            GenericRawResults<String[]> rawResults = null;
            try
            {
                ContactDao contactDao = DaoFactory.getContactDao(adapter.listener.getConnection());
                SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(adapter.listener.getConnection());
                // Columns are read by position, so the contact_search column order must match the
                // indices below.
                rawResults = contactDao.queryRaw("SELECT * FROM contact_search WHERE  contact_search MATCH ? ORDER BY name DESC",
                        query.toString());
                for (String[] row : rawResults)
                {
                    String phoneNumber = row[0];
                    String name = row[1];
                    String aliases = row[2];
                    String profilePictureUri = row[3];
                    String profilePictureAlternates = row[4];
                    String emails = row[5];
                    String splitGroupId = row[6];
                    // rows with a group id are split groups, the rest are contacts
                    if (splitGroupId != null)
                    {
                        // When split groups are excluded, their rows are dropped rather than read
                        // as contacts.
                        if (adapter.includeSplitGroups)
                            contacts.add(splitGroupDao.queryForId(splitGroupId));
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.setPhoneNumber(ContactUtils.normalizePhoneNumber(phoneNumber));
                    contact.setName(name);
                    contact.setAliases(aliases);
                    contact.setProfilePictureUri(profilePictureUri);
                    contact.setProfilePictureAlternates(profilePictureAlternates);
                    contact.setEmails(emails);
                    contacts.add(contact);
                }
            }
            finally
            {
                if (rawResults != null)
                    rawResults.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, including one while getting the DAOs, is only logged, and the items
            // gathered before it are still returned.
            Log.e("SplitContactListAdapter", "", e);
        }
        return contacts;
    }
}
