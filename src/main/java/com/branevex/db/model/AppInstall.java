package com.branevex.db.model;

import java.io.Serializable;

/**
 * Install record sent to the server when the app first starts: the device, the app version and
 * the campaign (utm parameters) the install came from.
 */
public class AppInstall implements Serializable {

    private String deviceId;

    private String imeiNumber;

    private String deviceManufacturer;

    private String deviceModel;

    private String deviceSdk;

    private String appName;

    private int appVersion;

    private String emailIds;

    private boolean duplicate;

    private String source;

    private String medium;

    private String campaign;

    private String term;

    private String content;

    public AppInstall() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSdk(String deviceSdk) {
        this.deviceSdk = deviceSdk;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setEmailIds(String emailIds) {
        this.emailIds = emailIds;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
