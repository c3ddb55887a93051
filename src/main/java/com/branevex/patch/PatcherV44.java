/*
 * Repairs the stored profile when the phone number and name saved in preferences are both
 * non-empty and the phone is both synced and verified. The first "me" contact is marked verified,
 * and the current user has the placeholder names "first" and "last" blanked and is marked
 * mobile-verified. Separately, message templates for one fixed address are loaded from a stored
 * JSON file only when none exist yet. One try covers both parts, so a failure in the profile
 * repair also skips the template load.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV44 extends BasePatcher {
    public static final String TAG = "PatcherV44";

    @Override
    public void apply() {
        try {

            // fix the first name and last name of the user
            final String phoneNumber = Utils.getString(getContext(), "my_phone_number", "");
            final String fullName = Utils.getString(getContext(), "my_name", "");
            final boolean phoneSynced = Utils.getBoolean(getContext(), "phone_synced", false);
            final boolean phoneVerified = Utils.getBoolean(getContext(), "phone_verified", false);

            if(StringUtils.isNotEmpty(phoneNumber) && StringUtils.isNotEmpty(fullName)) {

                if(phoneSynced && phoneVerified) {
                    final ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
                    final UserDao userDao = DaoFactory.getUserDao(connectionSource);

                    // fix the contacts verified flag
                    final Contact meContact = contactDao.getFirstMeContact();
                    // Only the contact returned by getFirstMeContact is checked, and it is written
                    // only when its flag was false.
                    if(meContact != null) {
                        if(!meContact.isVerified()) {
                            meContact.setVerified(true);
                            contactDao.update(meContact);
                        }
                    }

                    // fix user
                    User user = getUser();
                    if(user != null) {
                        final String firstName = user.getFirstName();
                        final String lastName = user.getLastName();
                        // Compared ignoring case, so "First" is blanked as well; any other first
                        // or last name is kept.
                        if("first".equalsIgnoreCase(firstName)) {
                            user.setFirstName("");
                        }

                        if("last".equalsIgnoreCase(lastName)) {
                            user.setLastName("");
                        }

                        // The user is written whether or not the verified flag changed, so the
                        // cleared names are saved too.
                        if(!user.isMobileVerified()) {
                            user.setMobileVerified(true);
                        }
                        userDao.update(user);
                    }
                }
            }

            // below patch will load templates only when it does not exist. so patch won't override the templates
            MsgTemplateDao msgTemplateDao = DaoFactory.getMsgTemplateDao(connectionSource);
            // A null or empty list means no templates exist for this address; any existing
            // template stops the import, so current rows are not overwritten.
            List<MsgTemplate> templates = msgTemplateDao.getTemplatesForAddress("MONVEW");
            if(templates == null || templates.size() == 0) {
                // A null array from the file loads nothing; otherwise each template goes through
                // createOrUpdate, which inserts or replaces it by id.
                MsgTemplate[] msgTemplates = CryptoUtil.loadObject(getStorage(), "mv_templates.json", MsgTemplate[].class);
                if(msgTemplates != null) {
                    for(MsgTemplate msgTemplate : msgTemplates) {
                        msgTemplateDao.createOrUpdate(msgTemplate);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "error running the PatcherV44", e);
        }


    }
}
