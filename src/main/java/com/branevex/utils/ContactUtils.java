/*
 * Helpers that link app Contact records to the device contacts provider. Phone numbers are
 * normalized to compact international form, and contact photos are read from the provider or from
 * a per-contact file "contacts/<contactId>" in AppStorage. Stored contacts are created or
 * refreshed from provider rows: cacheContactPhoto writes that file, then updateContact stores the
 * provider contact id as the profile picture value, which loadContactPhoto and setContactImage
 * later use to find it. indexContacts rebuilds the contact_search table from every stored contact
 * and every non-adhoc undeleted group, and setContactImage draws a rounded image into an
 * ImageView.
 */
package com.branevex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Phone;
import com.branevex.db.model.SplitGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ContactUtils {

    /**
     * Parses the number with libphonenumber, formats it in INTERNATIONAL style and drops the
     * spaces, e.g. "98765 43210" becomes "+91 98765 43210" and then "+919876543210". Returns null
     * for null or empty input and for text the parser rejects.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (StringUtils.isNotEmpty(phoneNumber)) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // assumed country code to be india i.e. +91 (the numbers not prefixed with country code are treated to be Indian phone numbers).
                String normalizedPhoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, "IN"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                // Falls back to the raw input if formatting produced nothing; that input then has
                // its spaces stripped as well.
                if (normalizedPhoneNumber == null || normalizedPhoneNumber.length() <= 0) {
                    normalizedPhoneNumber = phoneNumber;
                }
                return normalizedPhoneNumber.replaceAll("\\s+","");  // remove all spaces.
            } catch (NumberParseException ignored) {
            }
        }
        return null;
    }

    // strip the country code from the phone number if its +91 as all numbers saved/captured are with the respect to Indian mobile phone numbers.
    public static String stripCountryCode(String phoneNumber) {
        // Null passes through as null, and a number with any other prefix, or with none, is
        // returned unchanged.
        return (phoneNumber != null && phoneNumber.startsWith("+91")) ? phoneNumber.substring(3) : phoneNumber;
    }

    /**
     * Prefers the provider's high-res photo, decoded with a sample size aimed at about 240dp; when
     * the provider has none, it decodes the full cached file written by cacheContactPhoto. Returns
     * null if neither exists, if decoding fails, or if any step throws, including when contactId
     * is not a valid long.
     */
    public static Bitmap loadContactPhoto(Context context, ContentResolver contentResolver, String contactId) {
        Bitmap desired = null;

        InputStream is = null;

        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));

            is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);

            if (is == null) {

                // load from app storage
                AppStorage appStorage = new AppStorage(context);

                // Same relative path that cacheContactPhoto writes to, so a file is found only for
                // contacts cached earlier.
                File contactPicFile = StringUtils.isNotEmpty(contactId) ? appStorage.getFile("contacts/" + contactId) : null;

                if (contactPicFile != null && contactPicFile.exists()) {
                    desired = BitmapFactory.decodeFile(contactPicFile.getAbsolutePath());
                }

            } else {


                int desiredSize = (int) Utils.convertDpToPixel(context, 240);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes bounds only: it fills outWidth and outHeight without
                // allocating pixels, but it consumes the stream, which is why the stream is closed
                // and opened again before the real decode.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(is, null, options);
                is.close();

                int sw = options.outWidth;
                int sh = options.outHeight;
                int scale = 1;

                if (desiredSize > 0 || desiredSize > 0) {

                    int scaleW = sw / desiredSize;
                    int scaleH = sh / desiredSize;

                    // Taking the smaller ratio keeps both sides at or above the target. For
                    // example, a 960x720 photo with a 240px target gives ratios 4 and 3, so scale
                    // 3, which the decoder rounds down to a power of two, 2. A photo smaller than
                    // the target gives 0, which the decoder treats like 1.
                    scale = Math.min(scaleW, scaleH);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                options.inPurgeable = true;

                is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);

                // Decodes from the freshly opened stream with the chosen sample size; the finally
                // block closes this second stream.
                desired = BitmapFactory.decodeStream(is, null, options);

            }

        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

        }
        return desired;

    }

    /**
     * Writes a small PNG of the contact's provider photo to "contacts/<contactId>" and reports
     * whether the file was written. The thumbnail is tried first and the high-res photo only as a
     * fallback. The image is subsampled toward about 32dp using the same bounds-then-decode steps
     * as loadContactPhoto. Returns false for a non-numeric id, no photo, an undecodable image or
     * any write failure.
     */
    private static boolean cacheContactPhoto(Context context, ContentResolver contentResolver, String contactId) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            Uri uri;

            try {
                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            } catch (Exception ex) {
                // A problem occurred parsing the contact id to an ID property from the contact, so we'll skip this one!
                return false;
            }

            try {
                is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
            } catch (Exception ex) {
            }
            // Records which photo source opened, so that the second open for the real decode reads
            // the same image whose bounds were measured.
            boolean isHighRes = false;
            if (is == null) {
                // fall back to the high-res photo
                try {
                    is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);
                    isHighRes = true;
                } catch (Exception ex) {
                }
            }

            if (is != null) {

                int desiredSize = (int) Utils.convertDpToPixel(context, 32);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(is, null, options);
                is.close();

                int sw = options.outWidth;
                int sh = options.outHeight;
                int scale = 1;

                if (desiredSize > 0 || desiredSize > 0) {

                    int scaleW = sw / desiredSize;
                    int scaleH = sh / desiredSize;

                    scale = Math.min(scaleW, scaleH);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                options.inPurgeable = true;

                is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, isHighRes);

                Bitmap thumbnail = BitmapFactory.decodeStream(is, null, options);
                if (thumbnail != null) {

                    try {
                        // save to cache
                        AppStorage appStorage = new AppStorage(context);
                        // This file name is the key that is later stored as the contact's profile
                        // picture and read back by loadContactPhoto and setContactImage.
                        os = appStorage.openOutput("contacts/" + contactId, false);
                        // PNG is lossless, so the quality argument 100 has no effect on the
                        // output.
                        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } catch (Exception ex) {
                        return false;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex)
        {
            return false;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only when a thumbnail was decoded and compressed without an exception.
        return true;
    }

    /**
     * Looks up the provider contact whose _ID equals phone's contact id. With isNew, it builds and
     * returns a fresh Contact from the first matching row without touching the contact argument.
     * Otherwise it merges name, aliases, photo and emails from every matching row into the given
     * contact, and returns that contact only when something changed. Returns null when no row
     * matches, when nothing changed, or after an exception is logged.
     */
    public static Contact updateContact(Context context, ContentResolver contentResolver, Contact contact, Phone phone, boolean isNew) {

        Contact updatedContact = null;
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, ContactsContract.Contacts._ID + " = ?", new String[]{""+phone.getPhoneContactId()}, null);

        try {
            if (isNew) {
                while(cursor.moveToNext()){
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = String.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

                    boolean isPhotoCached = true;
                    if (StringUtils.isNotEmpty(contactId)){
                        isPhotoCached = cacheContactPhoto(context, contentResolver, contactId);
                    }
                    String cachedPhotoId = null;

                    // The provider contact id doubles as the picture key, matching the cache file
                    // name "contacts/<contactId>"; the key stays null when caching failed.
                    if (isPhotoCached)
                        cachedPhotoId = contactId;  // use contactId as a unique identified to the stored contact profile pic

                    // load the emailids if any for this contact.
                    Cursor emailCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { ""+phone.getPhoneContactId() }, null);

                    // The email address for the contact. Kind of a generic field which contains the data specific to the contact method.
                    List<String> emails = new ArrayList<String>();
                    StringBuilder emailStr = new StringBuilder("");
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if (email == null) {
                            continue;
                        }
                        // ignore the duplicates
                        if (emails.size() == 0 ) {
                            emailStr.append(email);
                            emails.add(email.toLowerCase());
                            // first time in
                        } else if (emails.size() > 0 && !emails.contains(email.toLowerCase())) {
                            emailStr.append(",");   // append the separator.
                            emailStr.append(email);
                            emails.add(email.toLowerCase());
                        }
                    }
                    emailCur.close();

                    Contact newContact = new Contact();
                    newContact.setName(name);
                    newContact.setPhoneNumber(phone.getPhoneNumber());
                    newContact.setProfilePicture(cachedPhotoId);
                    newContact.setEmails(emailStr.toString());
                    newContact.setIsMe(false);
                    newContact.setDateCreated(System.currentTimeMillis());
                    newContact.setDateModified(System.currentTimeMillis());

                    // Returning inside the loop means only the first matching row is used; the
                    // finally block still closes the cursor.
                    return newContact;
                }

            } else {
                boolean isRefreshed = false; // not all fields may be refreshed (name, photo, emailId, alternate contact names).

                while (cursor.moveToNext()) {


                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = String.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

                    String cachedPhotoId = null;

                    // A photo is cached only when the stored contact has no profile picture yet,
                    // so an existing picture is never replaced.
                    if (StringUtils.isEmpty(contact.getProfilePicture()) && StringUtils.isNotEmpty(contactId)) {
                        boolean isPhotoCached = cacheContactPhoto(context, contentResolver, contactId);
                        if (isPhotoCached)
                            cachedPhotoId = contactId;  // use contactId as a unique identified to the stored contact profile pic
                    }

                    // set the name if none is stored yet. if it differs from the stored name, the new name becomes an alternate.
                    if (StringUtils.isEmpty(contact.getName())) {
                        contact.setName(name);
                        isRefreshed = true;
                    } else if (contact.getName().equals(name)) {
                        // nothing to do
                    } else {  // if not same as the stored name.. add it to the alternate names.
                        String alternateNames = contact.getAliases();

                        if (StringUtils.isNotEmpty(alternateNames)) {
                            // mergeAliases returns null when the merged list equals the stored
                            // one, which leaves both the aliases and isRefreshed untouched.
                            String newAlternates = mergeAliases(alternateNames, name);
                            if (StringUtils.isNotEmpty(newAlternates)) {
                                contact.setAliases(newAlternates);
                                isRefreshed = true;
                            }
                        } else {
                            contact.setAliases(name);
                            isRefreshed = true;
                        }
                    }

                    if (cachedPhotoId != null && StringUtils.isEmpty(contact.getProfilePicture())) {
                        contact.setProfilePicture(cachedPhotoId);
                        isRefreshed = true;
                    }

                    // load the emails for this contact.
                    Cursor emailCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { ""+phone.getPhoneContactId() }, null);

                    // initialize the email id's with the current emails for the contact.
                    List<String> emails = new ArrayList<String>();

                    // Seeds the seen list with the stored emails in lower case, so that provider
                    // emails already stored are not added again.
                    if (StringUtils.isNotEmpty(contact.getEmails())) {
                        String currentEmails[] = contact.getEmails().split(",");
                        for (int i = 0; i < currentEmails.length; i++) {
                            if (StringUtils.isNotEmpty(currentEmails[i])) {
                                emails.add(currentEmails[i].toLowerCase());
                            }
                        }
                    }

                    StringBuilder emailStr = new StringBuilder("");
                    boolean isFirst = true;
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if (email == null) {
                            continue;
                        }
                        // ignore the duplicates
                        if (!emails.contains(email.toLowerCase())) {
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                emailStr.append(",");   // append the separator.
                            }
                            emailStr.append(email);
                            emails.add(email.toLowerCase());
                        }
                    }

                    if (StringUtils.isNotEmpty(emailStr.toString())) {
                        if (StringUtils.isNotEmpty(contact.getEmails())) {
                            contact.setEmails(contact.getEmails() + "," + emailStr.toString());
                            isRefreshed = true;

                        } else {
                            contact.setEmails(emailStr.toString());
                            isRefreshed = true;
                        }
                    }

                    emailCur.close();

                }

                // The modified time changes, and the contact is returned, only if some field
                // changed; otherwise the method returns null.
                if (isRefreshed) {
                    contact.setDateModified(System.currentTimeMillis());
                    updatedContact = contact;
                }
            }

        } catch (Exception ex) {
            // Any failure is logged and null is returned.
            Log.e("ContactUtils", "", ex);

        } finally{
            cursor.close();
        }

        return updatedContact;

    }

    /**
     * Rebuilds the comma-separated alias list without exact duplicates, then appends newAlias
     * unless an equal alias, ignoring case, is already present. Returns null when the result
     * equals the input. For example, "Raj" with "raj" gives null, and "Raj" with "Ravi" gives
     * "Raj,Ravi". "Raj,Raj" with "raj" gives "Raj", because removing the duplicate alone changed
     * the list.
     */
    private static String mergeAliases(String oldAliasList, String newAlias) {
        boolean addNew = true;
        String[] aliases = oldAliasList.split(",");
        // make sure there are no duplicates.
        List<String> uniqueList = new ArrayList<String>();
        StringBuilder aliasesStr = new StringBuilder();
        for (String alias : aliases) {
            if (!uniqueList.contains(alias)) {
                uniqueList.add(alias);
                if (aliasesStr.length() > 0) {
                    aliasesStr.append(",");
                }
                aliasesStr.append(alias);
                if (addNew && alias.equalsIgnoreCase(newAlias)) {
                    addNew = false;
                }
            }
        }
        if (addNew) {
            if (aliasesStr.length() > 0) {
                aliasesStr.append(",");
            }
            aliasesStr.append(newAlias);
        }

        String mergedAliases = aliasesStr.toString();
        return mergedAliases.equals(oldAliasList) ? null : mergedAliases;
    }

    /**
     * Clears contact_search and refills it with one row per stored contact and one per non-adhoc
     * group from getAllUndeletedGroups. A row that fails to insert is logged and skipped, so the
     * table can end up partial. A failure in the delete or in either query is logged and stops the
     * rest of the rebuild.
     */
    public static void indexContacts(ContactDao dao, SplitGroupDao splitGroupDao) {

        try {
            dao.executeRaw("delete from contact_search");

            List<Contact> contacts = dao.queryForAll();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    try {
                        // Null fields become empty strings here, since string concatenation would
                        // otherwise insert the text null.
                        String name = contact.getName() != null ? contact.getName() : "";
                        String aliases = contact.getAliases() != null ? contact.getAliases() : "";
                        String profilePictureUri = contact.getProfilePicture() != null ? contact.getProfilePicture() : "";
                        String profilePictureUris = contact.getProfilePictureAlternates() != null ? contact.getProfilePictureAlternates() : "";
                        String emailIds = contact.getEmails() != null ? contact.getEmails() : "";


                        // Name and aliases are reduced to letters, digits, commas and spaces for
                        // searching. Every other value has its single quotes doubled so that it
                        // fits inside the quoted SQL literal.
                        dao.executeRaw("INSERT INTO " + "contact_search" +
                                " (phone_number, name, aliases, profile_pic_uri, profile_pic_uri_alternates, email_ids) " + "VALUES (" +
                                "'" + escapeSql(contact.getStrippedPhoneNumber()) + "', " +
                                "'" + sanitizeForSearch(name) + "', " +
                                "'" + sanitizeForSearch(aliases) + "', " +
                                "'" + escapeSql(profilePictureUri) + "', " +
                                "'" + escapeSql(profilePictureUris) + "', " +
                                "'" + escapeSql(emailIds) +
                                "')");
                    } catch (Exception e) {
                        Log.e("ContactUtils", "Exception while indexing contacts into contact_search table.", e);
                    }
                }
            }

            List<SplitGroup> splitGroups = splitGroupDao.getAllUndeletedGroups();

            if (splitGroups != null) {
                for (SplitGroup splitGroup : splitGroups) {
                    try {
                        if (!splitGroup.isAdhoc() ) {
                            // Group rows fill only name and split_group_id; this statement leaves
                            // the other columns unset.
                            dao.executeRaw("INSERT INTO " + "contact_search" +
                                    " ( name, split_group_id) " + "VALUES (" +
                                    "'" + sanitizeForSearch(splitGroup.getGroupName()) + "', " +
                                    "'" + escapeSql(splitGroup.getSplitGroupId()) +
                                    "')");
                        }
                    } catch (Exception e) {
                        Log.e("ContactUtils", "Exception while indexing groups into contact_search table.", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ContactUtils", "", e);
        }

    }

    // escape single quotes for use inside an SQL string literal
    private static String escapeSql(Object value) {
        // Doubles each single quote, e.g. O'Neil becomes O''Neil; a null value becomes the text
        // null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    private static String sanitizeForSearch(String originalString) {
        // Replaces each character outside ASCII letters, digits and commas with a space, e.g.
        // "O'Brien-Smith" becomes "O Brien Smith"; null is returned as null.
        return (originalString != null) ? originalString.replaceAll("[^a-zA-Z0-9,]", " ")  : originalString;
    }

    /**
     * Shows the cached contact photo, or the iconResId drawable when none is cached, masked to a
     * rounded rectangle whose corner radius is half of widthDp in pixels.
     */
    public static void setContactImage(Context context, ImageView imgView, String contactId, int iconResId, int widthDp) {

        int variableWidthPx = (int) Utils.convertDpToPixel(context, widthDp);

        Bitmap desired = null;
        AppStorage appStorage = new AppStorage(context);
        File contactPicFile = StringUtils.isNotEmpty(contactId) ? appStorage.getFile("contacts/" + contactId) : null;

        if (contactPicFile != null && contactPicFile.exists()) {
            desired = BitmapFactory.decodeFile(contactPicFile.getAbsolutePath());
        }

        if (desired == null) {
            desired = BitmapFactory.decodeResource(context.getResources(), iconResId);
        }


        // Corner radius: if convertDpToPixel turns widthDp 40 into 80 pixels, the radius is 40,
        // which makes an 80x80 bitmap a circle. The bitmap's own size is not scaled to widthDp.
        int widthHeight = (int) ((float) variableWidthPx / (float) 2);
        Bitmap bitmap = Bitmap.createBitmap(desired.getWidth(), desired.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rectOriginal = new Rect(0, 0, desired.getWidth(), desired.getHeight());
        RectF rectFOriginal = new RectF(rectOriginal);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so that only the painted shape gets any alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectFOriginal, widthHeight, widthHeight, paint);
        // SRC_IN keeps the photo only where the opaque rounded rectangle was drawn, so the corners
        // outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(desired, rectOriginal, rectOriginal, paint);
        imgView.setImageBitmap(bitmap);

    }
}
