package com.branevex.db.model;

import android.graphics.Bitmap;

/**
 * Contact implements this. Its getName may return only a first name.
 */
public interface ContactType {

    /**
     * Return name of the person
     */
    public String getName();

    /**
     * Return the profile picture url
     */
    public String getProfilePictureUri();

    /**
     * Return the profile bitmap
     */
    public Bitmap getProfileBitmap();
}
