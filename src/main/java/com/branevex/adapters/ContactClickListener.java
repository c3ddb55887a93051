/*
 * Forwards a click on a search row to the adapter's picker callback, passing the contact or split
 * group that the row showed when this listener was made.
 */
package com.branevex.adapters;

import android.view.View;

import com.branevex.db.model.ContactType;

final class ContactClickListener implements View.OnClickListener
{
    final ContactSearchAdapter adapter;
    final ContactType contactType;
    ContactClickListener(ContactSearchAdapter adapter, ContactType contactType)
    {
        this.adapter = adapter;
        this.contactType = contactType;
    }
    @Override
    public final void onClick(View view)
    {
        adapter.listener.contactSelected(this.contactType);
    }
}
