package com.branevex.db.model;

import java.io.Serializable;

/**
 * Backup of a user's data held by the server, as the server describes it: where to download it,
 * the backup format version, and the device it was made on.
 */
public class UserBackup implements Serializable {

    private long dateCreated;

    private String deviceManufacturer;

    private String deviceModel;

    private String link;

    private int version;

    public UserBackup() {
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getLink() {
        return link;
    }

    public int getVersion() {
        return version;
    }
}
