/*
 * Callback for a contact picker: it receives the chosen contact type and supplies an ORMLite
 * connection source on request.
 */
package com.branevex.fragments;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.ContactType;

public interface ContactPickerCallback {
    void contactSelected(ContactType contactType);

    ConnectionSource getConnection();
}
