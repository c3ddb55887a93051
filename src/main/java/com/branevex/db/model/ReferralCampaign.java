/*
 * Represents one referral campaign as a row of the referral_campaign table and lets it pass
 * between Android components as a Parcelable. ORMLite annotations map each field to a column, and
 * some columns carry SQL defaults. writeToParcel and the package-private Parcel constructor handle
 * the same fields in the same order, and that order differs from the declaration order.
 * ReferralCampaignCreator, exposed as CREATOR, calls that constructor. equals and hashCode look
 * only at id and ignore every other field.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "referral_campaign")
public class ReferralCampaign extends BaseObject implements Parcelable, Serializable {
    /**
     * With id = true, ORMLite uses this value as the primary key but does not generate it, so
     * callers must set it before saving. It is also the only input to equals and hashCode.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(canBeNull = false)
    private String campaignIdentifier;

    @DatabaseField(canBeNull = false)
    private String name;

    /**
     * The SQL default is false, and the no-arg constructor also sets false, so new objects and
     * rows without this column agree.
     */
    @DatabaseField(columnDefinition = "boolean not null default false")
    private boolean enabled;

    @DatabaseField(columnName = "referral_msg")
    private String referralMsg;

    @DatabaseField(columnName = "referrer_msg")
    private String referrerMsg;

    @DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated;

    @DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified;

    @DatabaseField(columnName = "campaign_image_url")
    private String campaignImageUrl;

    @DatabaseField(columnName = "notification_image_url")
    private String notificationImageUrl;

    @DatabaseField(columnName = "notification_bg_image_url")
    private String notificationBgImageUrl;

    @DatabaseField(columnName = "notification_header")
    private String notificationHeader;

    @DatabaseField(columnName = "notification_sub_text")
    private String notificationSubText;

    /**
     * Stored as a non-null double defaulting to 0, which matches Java's default for an unset
     * field.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "double not null default 0")
    private double amount;

    @DatabaseField(columnName = "app_version_code")
    private String appVersionCode;

    @DatabaseField(columnDefinition = "int default 0", columnName = "max_referral_count")
    private int maxReferralCount;

    /**
     * The column default is -1, but the constructor never sets this field, so a freshly built
     * object holds Java's 0 until a setter runs. The same holds for refereeBenefitAmount below.
     */
    @DatabaseField(columnDefinition = "int default -1", columnName = "referrer_benefit_amount")
    private int referrerBenefitAmount;

    @DatabaseField(columnDefinition = "int default -1", columnName = "referee_benefit_amount")
    private int refereeBenefitAmount;

    @DatabaseField(columnName = "validity_message")
    private String validityMessage;

    @DatabaseField(columnName = "share_message")
    private String shareMessage;

    @DatabaseField(columnName = "email_subject")
    private String emailSubject;

    @DatabaseField(columnName = "email_message")
    private String emailMessage;

    @DatabaseField(columnName = "twitter_message")
    private String twitterMessage;

    @DatabaseField(columnName = "redeem_message")
    private String redeemMessage;

    @DatabaseField(columnName = "summary_message")
    private String summaryMessage;

    /**
     * ORMLite needs a no-arg constructor. Stamping both dates with the current time keeps a new
     * object within the non-null date columns.
     */
    public ReferralCampaign() {
        enabled = false;
        dateCreated = new Date();
        dateModified = new Date();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCampaignIdentifier() {
        return campaignIdentifier;
    }

    public void setCampaignIdentifier(String campaignIdentifier) {
        this.campaignIdentifier = campaignIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getReferrerMsg() {
        return referrerMsg;
    }

    public void setReferrerMsg(String referrerMsg) {
        this.referrerMsg = referrerMsg;
    }

    public String getReferralMsg() {
        return referralMsg;
    }

    public void setReferralMsg(String referralMsg) {
        this.referralMsg = referralMsg;
    }

    public String getCampaignImageUrl() {
        return campaignImageUrl;
    }

    public void setCampaignImageUrl(String campaignImageUrl) {
        this.campaignImageUrl = campaignImageUrl;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public void setNotificationImageUrl(String notificationImageUrl) {
        this.notificationImageUrl = notificationImageUrl;
    }

    public String getNotificationBgImageUrl() {
        return notificationBgImageUrl;
    }

    public void setNotificationBgImageUrl(String notificationBgImageUrl) {
        this.notificationBgImageUrl = notificationBgImageUrl;
    }

    public String getNotificationHeader() {
        return notificationHeader;
    }

    public void setNotificationHeader(String notificationHeader) {
        this.notificationHeader = notificationHeader;
    }

    public String getNotificationSubText() {
        return notificationSubText;
    }

    public void setNotificationSubText(String notificationSubText) {
        this.notificationSubText = notificationSubText;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public int getMaxReferralCount() {
        return maxReferralCount;
    }

    public void setMaxReferralCount(int maxReferralCount) {
        this.maxReferralCount = maxReferralCount;
    }

    public int getReferrerBenefitAmount() {
        return referrerBenefitAmount;
    }

    public void setReferrerBenefitAmount(int referrerBenefitAmount) {
        this.referrerBenefitAmount = referrerBenefitAmount;
    }

    public int getRefereeBenefitAmount() {
        return refereeBenefitAmount;
    }

    public void setRefereeBenefitAmount(int refereeBenefitAmount) {
        this.refereeBenefitAmount = refereeBenefitAmount;
    }

    public String getValidityMessage() {
        return validityMessage;
    }

    public void setValidityMessage(String validityMessage) {
        this.validityMessage = validityMessage;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public String getTwitterMessage() {
        return twitterMessage;
    }

    public void setTwitterMessage(String twitterMessage) {
        this.twitterMessage = twitterMessage;
    }

    public String getRedeemMessage() {
        return redeemMessage;
    }

    public void setRedeemMessage(String redeemMessage) {
        this.redeemMessage = redeemMessage;
    }

    public String getSummaryMessage() {
        return summaryMessage;
    }

    public void setSummaryMessage(String summaryMessage) {
        this.summaryMessage = summaryMessage;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes below is a contract with ReferralCampaign(Parcel). Adding, removing
     * or reordering a field here without the same change there shifts every later read onto the
     * wrong value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue records a type tag, so a null id survives the round trip and comes back
        // through readValue as null.
        parcel.writeValue(id);
        parcel.writeString(campaignIdentifier);
        parcel.writeString(name);
        // The boolean travels as the text "true" or "false". The reader parses it with
        // Boolean.valueOf, which gives false for any other text, including null.
        parcel.writeString(Boolean.toString(enabled));
        parcel.writeString(referrerMsg);
        parcel.writeString(referralMsg);
        parcel.writeString(campaignImageUrl);
        parcel.writeString(appVersionCode);
        parcel.writeDouble(amount);
        // A null date is written as 0. The reader turns any value of 0 or less back into null. A
        // Date at -5000 ms, before the epoch, therefore also returns as null.
        parcel.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        parcel.writeLong(dateModified != null ? dateModified.getTime() : 0);
        parcel.writeString(notificationImageUrl);
        parcel.writeString(notificationBgImageUrl);
        parcel.writeString(notificationHeader);
        parcel.writeString(notificationSubText);
        parcel.writeInt(maxReferralCount);
        parcel.writeInt(referrerBenefitAmount);
        parcel.writeInt(refereeBenefitAmount);
        parcel.writeString(validityMessage);
        parcel.writeString(shareMessage);
        parcel.writeString(emailSubject);
        parcel.writeString(emailMessage);
        parcel.writeString(twitterMessage);
        parcel.writeString(redeemMessage);
        parcel.writeString(summaryMessage);
    }

    // Reads the fields in the order writeToParcel writes them
    ReferralCampaign(Parcel source) {
        enabled = false;
        dateCreated = new Date();
        dateModified = new Date();
        // readValue returns the boxed Long or null, matching the writeValue call in writeToParcel.
        id = (Long) source.readValue(Long.class.getClassLoader());
        campaignIdentifier = source.readString();
        name = source.readString();
        enabled = Boolean.valueOf(source.readString());
        referrerMsg = source.readString();
        referralMsg = source.readString();
        campaignImageUrl = source.readString();
        appVersionCode = source.readString();
        amount = source.readDouble();
        long createDate = source.readLong();
        // Only positive millisecond values rebuild a Date. Here null replaces the current-time
        // default set three lines above.
        dateCreated = createDate > 0 ? new Date(createDate) : null;
        long modifyDate = source.readLong();
        dateModified = modifyDate > 0 ? new Date(modifyDate) : null;
        notificationImageUrl = source.readString();
        notificationBgImageUrl = source.readString();
        notificationHeader = source.readString();
        notificationSubText = source.readString();
        // These three ints are read raw, so a -1 written for a benefit amount arrives as -1.
        maxReferralCount = source.readInt();
        referrerBenefitAmount = source.readInt();
        refereeBenefitAmount = source.readInt();
        validityMessage = source.readString();
        shareMessage = source.readString();
        emailSubject = source.readString();
        emailMessage = source.readString();
        twitterMessage = source.readString();
        redeemMessage = source.readString();
        summaryMessage = source.readString();
    }

    /**
     * Returns true for the same instance. Otherwise it needs a ReferralCampaign, including a
     * subclass, with an equal id. Two unsaved campaigns that both have a null id compare equal
     * even if their names differ, while null or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = true;
        if (this != obj) {
            if (obj instanceof ReferralCampaign) {
                ReferralCampaign campaign = (ReferralCampaign) obj;
                retVal = id != null ? id.equals(campaign.id) : campaign.id == null;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Derived from id alone so it stays consistent with equals. A null id hashes to 0, and an id
     * of 7L gives Long.hashCode, which is 7.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Android finds the Parcelable factory by this static field name. It must stay public static
     * final and named CREATOR.
     */
    public static final Parcelable.Creator<ReferralCampaign> CREATOR = new ReferralCampaignCreator();

    /**
     * Prints every field; string fields are wrapped in single quotes, so a null shows as 'null'.
     * Dates use Date.toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReferralCampaign{");
        sb.append("id=").append(id);
        sb.append(", campaignIdentifier='").append(campaignIdentifier).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", enabled=").append(enabled);
        sb.append(", referrerMsg='").append(referrerMsg).append('\'');
        sb.append(", referralMsg='").append(referralMsg).append('\'');
        sb.append(", campaignImageUrl='").append(campaignImageUrl).append('\'');
        sb.append(", notificationImageUrl='").append(notificationImageUrl).append('\'');
        sb.append(", notificationBgImageUrl='").append(notificationBgImageUrl).append('\'');
        sb.append(", notificationHeader='").append(notificationHeader).append('\'');
        sb.append(", notificationSubText='").append(notificationSubText).append('\'');
        sb.append(", appVersionCode='").append(appVersionCode).append('\'');
        sb.append(", amount=").append(amount);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", maxReferralCount=").append(maxReferralCount);
        sb.append(", referrerBenefitAmount=").append(referrerBenefitAmount);
        sb.append(", refereeBenefitAmount=").append(refereeBenefitAmount);
        sb.append(", validityMessage='").append(validityMessage).append('\'');
        sb.append(", shareMessage='").append(shareMessage).append('\'');
        sb.append(", emailSubject='").append(emailSubject).append('\'');
        sb.append(", emailMessage='").append(emailMessage).append('\'');
        sb.append(", twitterMessage='").append(twitterMessage).append('\'');
        sb.append(", redeemMessage='").append(redeemMessage).append('\'');
        sb.append(", summaryMessage='").append(summaryMessage).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
