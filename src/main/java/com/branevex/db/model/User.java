package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The registered user of the app, as stored on the device and exchanged with the server. The
 * error code and message, the create flag and the latest backup come only with server replies and
 * are not stored.
 */
@DatabaseTable(tableName = "user")
public class User extends BaseObject implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String username;

    @DatabaseField
    private String password;

    @DatabaseField
    private String email;

    @DatabaseField(columnName = "other_email_ids")
    private String otherEmailIds;

    @DatabaseField(columnName = "first_name")
    private String firstName;

    @DatabaseField(columnName = "last_name")
    private String lastName;

    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;

    @DatabaseField(columnName = "mobile_verified", columnDefinition = "boolean not null default 0")
    private boolean mobileVerified;

    @DatabaseField
    private boolean verified;

    @DatabaseField(columnName = "verification_code", width = 6)
    private String verificationCode;

    @DatabaseField(columnName = "verification_pending", columnDefinition = "boolean not null default 0")
    private boolean verificationPending;

    @DatabaseField(columnName = "verification_code_time", columnDefinition = "long not null default 0")
    private long verificationCodeTime;

    @DatabaseField(columnName = "private_key")
    private String privateKey;

    @DatabaseField(columnName = "private_key_on_create")
    private String privateKeyOnCreate;

    @DatabaseField(columnName = "registration_id")
    private String registrationId;

    @DatabaseField(columnName = "device_id")
    private String deviceId;

    @DatabaseField(columnName = "imei_number")
    private String imeiNumber;

    @DatabaseField(columnName = "device_manufacturer")
    private String deviceManufacturer;

    @DatabaseField(columnName = "device_model")
    private String deviceModel;

    @DatabaseField(columnName = "device_sdk")
    private String deviceSdk;

    @DatabaseField(columnName = "app_name")
    private String appName;

    @DatabaseField(columnName = "app_version")
    private int appVersion;

    @DatabaseField(columnName = "existing_user")
    private boolean existingUser;

    @DatabaseField(columnName = "existing_user_last_ping_date")
    private Date existingUserLastPingDate;

    @DatabaseField(columnName = "pin_set")
    private boolean pinSet;

    @DatabaseField
    private String source;

    @DatabaseField
    private String medium;

    @DatabaseField
    private String campaign;

    @DatabaseField
    private String content;

    @DatabaseField(columnName = "referral_code", width = 20)
    private String referralCode;

    @DatabaseField(columnName = "referred_by_code", width = 20)
    private String referredByCode;

    @DatabaseField(columnName = "referral_enabled", columnDefinition = "boolean not null default 0")
    private boolean referralEnabled;

    @DatabaseField(columnName = "referral_enabled_date")
    private Date referralEnabledDate;

    @DatabaseField(columnName = "crdr_txn")
    private Integer crdrTxn;

    @DatabaseField(columnName = "address_line")
    private String addressLine;

    @DatabaseField
    private String city;

    @DatabaseField
    private String province;

    @DatabaseField
    private String country;

    @DatabaseField(columnName = "postal_code")
    private String postalCode;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    @DatabaseField
    private boolean synced;

    private int errorCode;

    private String errorMsg;

    private boolean createIfNotExists;

    private UserBackup latestBackup;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOtherEmailIds(String otherEmailIds) {
        this.otherEmailIds = otherEmailIds;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setVerificationPending(boolean verificationPending) {
        this.verificationPending = verificationPending;
    }

    public void setVerificationCodeTime(long verificationCodeTime) {
        this.verificationCodeTime = verificationCodeTime;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKeyOnCreate() {
        return privateKeyOnCreate;
    }

    public void setPrivateKeyOnCreate(String privateKeyOnCreate) {
        this.privateKeyOnCreate = privateKeyOnCreate;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getDeviceId() {
        return deviceId;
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

    public boolean isExistingUser() {
        return existingUser;
    }

    public Date getExistingUserLastPingDate() {
        return existingUserLastPingDate;
    }

    public boolean isPinSet() {
        return pinSet;
    }

    public String getSource() {
        return source;
    }

    public String getMedium() {
        return medium;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getContent() {
        return content;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public void setReferralEnabled(boolean referralEnabled) {
        this.referralEnabled = referralEnabled;
    }

    public Date getReferralEnabledDate() {
        return referralEnabledDate;
    }

    public void setReferralEnabledDate(Date referralEnabledDate) {
        this.referralEnabledDate = referralEnabledDate;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    public UserBackup getLatestBackup() {
        return latestBackup;
    }

    public void setLatestBackup(UserBackup latestBackup) {
        this.latestBackup = latestBackup;
    }

    public void setReferralCode(CharSequence referralCode) {
        this.referralCode = referralCode != null ? referralCode.toString() : null;
    }

    public void setCrdrTxn(int crdrTxn) {
        this.crdrTxn = crdrTxn;
    }

    /**
     * The postal address as the server's address update takes it, keyed by the JSON names of the
     * address fields.
     */
    public Map<String, String> getAddressObject() {
        Map<String, String> address = new HashMap<String, String>();
        address.put("userId", id);
        address.put("addressLine", addressLine);
        address.put("city", city);
        address.put("province", province);
        address.put("country", country);
        address.put("postalCode", postalCode);
        return address;
    }
}
