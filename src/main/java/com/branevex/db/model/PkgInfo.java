package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Installed application, identified by its package name, as reported to the server.
 */
@DatabaseTable(tableName = "pkg_info")
public class PkgInfo extends BaseObject implements Serializable {

    @DatabaseField(columnName = "package_name", id = true)
    private String packageName;

    @DatabaseField(columnName = "app_name")
    private String appName;

    @DatabaseField(columnName = "version_code")
    private int versionCode;

    @DatabaseField(columnName = "version_name")
    private String versionName;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField
    private boolean synced;

    public PkgInfo() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
