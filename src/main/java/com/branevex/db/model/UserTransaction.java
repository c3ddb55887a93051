package com.branevex.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One transaction or notification read from an SMS, or entered by the user, in the
 * user_transaction table. Rows are never deleted directly: marked_as_delete hides them, and every
 * read in UserTransactionDao leaves such rows out. The SMS sender column is named sander_name, as
 * the queries in UserTransactionDao name it.
 */
@DatabaseTable(tableName = "user_transaction")
@BackedUp
public class UserTransaction extends BaseObject implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField
    private String msgId;

    @DatabaseField
    private String msg;

    @DatabaseField(columnName = "msg_template_id")
    private String msgTemplateId;

    @DatabaseField(columnName = "msg_type")
    private String msgType;

    @DatabaseField(columnName = "msg_subtype")
    private String msgSubType;

    @DatabaseField(columnName = "notification_type")
    private String notificationType;

    @DatabaseField
    private String address;

    @DatabaseField(columnName = "original_address", width = 16)
    private String originalAddress;

    @DatabaseField
    private Date date;

    @DatabaseField(columnName = "txn_date")
    private Date txnDate;

    @DatabaseField(columnName = "processed_at")
    private String processedAt;

    @DatabaseField(columnDefinition = "boolean not null default 0")
    private boolean realtime;

    @DatabaseField(columnName = "ignore_msg")
    private boolean ignoreMsg;

    @DatabaseField(columnName = "account_id")
    private String accountId;

    @DatabaseField(columnName = "account_name")
    private String accountName;

    @DatabaseField(columnName = "account_type")
    private String accountType;

    @DatabaseField(columnName = "bank_name")
    private String bankName;

    @DatabaseField(columnName = "sender_account_id")
    private String senderAccountId;

    @DatabaseField(columnName = "sender_account_type")
    private String senderAccountType;

    @DatabaseField(columnName = "sender_bank_name")
    private String senderBankName;

    @DatabaseField(columnName = "sander_name")
    private String senderName;

    @DatabaseField(columnName = "receiver_account_id")
    private String receiverAccountId;

    @DatabaseField(columnName = "receiver_account_type")
    private String receiverAccountType;

    @DatabaseField(columnName = "receiver_bank_name")
    private String receiverBankName;

    @DatabaseField(columnName = "receiver_name")
    private String receiverName;

    @DatabaseField(columnName = "merchant_id")
    private String merchantId;

    @DatabaseField(columnName = "merchant_name")
    private String merchantName;

    @DatabaseField(columnName = "merchant_account_id")
    private String merchantAccountId;

    @DatabaseField
    private String vendor;

    @DatabaseField
    private double amount;

    @DatabaseField(columnName = "amount_paid")
    private double amountPaid;

    @DatabaseField
    private double balance;

    @DatabaseField(columnName = "available_limit")
    private double availableLimit;

    @DatabaseField(columnName = "credit_limit")
    private double creditLimit;

    @DatabaseField
    private double outstanding;

    @DatabaseField(columnName = "min_amount_due")
    private double minAmountDue;

    @DatabaseField(columnName = "tot_amount_due")
    private double totAmountDue;

    @DatabaseField(columnName = "offer_amount")
    private double offerAmount;

    @DatabaseField(columnName = "min_purchase_amount")
    private double minPurchaseAmount;

    @DatabaseField(columnName = "bill_id")
    private String billId;

    @DatabaseField(columnName = "bill_date")
    private Date billDate;

    @DatabaseField(columnName = "bill_period")
    private String billPeriod;

    @DatabaseField(columnName = "due_date")
    private Date dueDate;

    @DatabaseField(columnName = "bill_payment_id", columnDefinition = "int not null default -1")
    private int billPaymentId = -1;

    @DatabaseField(columnName = "delivery_date")
    private Date deliveryDate;

    @DatabaseField(columnName = "ship_date")
    private Date shipDate;

    @DatabaseField(columnName = "expiry_date")
    private Date expiryDate;

    @DatabaseField(columnName = "order_id")
    private String orderId;

    @DatabaseField(columnName = "offer_type")
    private String offerType;

    @DatabaseField(columnName = "other_offer_constraints")
    private String otherOfferConstraints;

    @DatabaseField(columnName = "payment_type")
    private String paymentType;

    @DatabaseField(columnName = "txn_type")
    private String txnType;

    @DatabaseField(columnName = "category_id")
    private String categoryId;

    @DatabaseField(columnName = "sub_category_id")
    private String subCategoryId;

    @DatabaseField
    private String city;

    @DatabaseField
    private String location;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField(columnName = "txn_note")
    private String txnNote;

    @DatabaseField(columnName = "system_label", columnDefinition = "varchar(32) not null default 'personal'")
    private String systemLabel = UserAccount.SYSTEM_LABEL_PERSONAL;

    @DatabaseField(columnName = "user_label", columnDefinition = "varchar(255) not null default ''")
    private String userLabel = "";

    @DatabaseField(columnDefinition = "boolean not null default 0")
    private boolean reimbursable;

    @DatabaseField(columnDefinition = "boolean not null default 0")
    private boolean payable;

    @DatabaseField(columnDefinition = "boolean not null default 0")
    private boolean reimbursed;

    @DatabaseField(columnName = "user_created", columnDefinition = "boolean not null default 0")
    private boolean userCreated;

    @DatabaseField(columnName = "attach_bill_path", width = 256)
    private String attachedBillPath;

    @DatabaseField(columnName = "split_transaction_data_id", width = 256)
    private String splitTransactionDataId;

    /**
     * The split this transaction belongs to, when it comes with it. Neither a column nor part of
     * the JSON (its type graph reaches a contact's Bitmap).
     */
    private transient SplitTransactionData splitTransactionData;

    @DatabaseField(columnName = "auto_linked_user_account", columnDefinition = "boolean not null default 0")
    private boolean autoLinkedUserAccount;

    @DatabaseField(columnName = "marked_as_delete", columnDefinition = "boolean not null default 0")
    private boolean markedAsDelete;

    @DatabaseField(columnName = "marked_for_delete")
    private boolean markedForDelete;

    @DatabaseField(columnName = "date_created")
    private Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    private Date dateModified = new Date();

    @DatabaseField
    private boolean synced;

    public UserTransaction() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgTemplateId() {
        return msgTemplateId;
    }

    public void setMsgTemplateId(String msgTemplateId) {
        this.msgTemplateId = msgTemplateId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgSubType() {
        return msgSubType;
    }

    public void setMsgSubType(String msgSubType) {
        this.msgSubType = msgSubType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOriginalAddress() {
        return originalAddress;
    }

    public void setOriginalAddress(String originalAddress) {
        this.originalAddress = originalAddress;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(Date txnDate) {
        this.txnDate = txnDate;
    }

    public String getProcessedAt() {
        return processedAt;
    }

    public void setProcessedAt(String processedAt) {
        this.processedAt = processedAt;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isIgnoreMsg() {
        return ignoreMsg;
    }

    public void setIgnoreMsg(boolean ignoreMsg) {
        this.ignoreMsg = ignoreMsg;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSenderAccountId() {
        return senderAccountId;
    }

    public void setSenderAccountId(String senderAccountId) {
        this.senderAccountId = senderAccountId;
    }

    public String getSenderAccountType() {
        return senderAccountType;
    }

    public void setSenderAccountType(String senderAccountType) {
        this.senderAccountType = senderAccountType;
    }

    public String getSenderBankName() {
        return senderBankName;
    }

    public void setSenderBankName(String senderBankName) {
        this.senderBankName = senderBankName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverAccountId() {
        return receiverAccountId;
    }

    public void setReceiverAccountId(String receiverAccountId) {
        this.receiverAccountId = receiverAccountId;
    }

    public String getReceiverAccountType() {
        return receiverAccountType;
    }

    public void setReceiverAccountType(String receiverAccountType) {
        this.receiverAccountType = receiverAccountType;
    }

    public String getReceiverBankName() {
        return receiverBankName;
    }

    public void setReceiverBankName(String receiverBankName) {
        this.receiverBankName = receiverBankName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAvailableLimit() {
        return availableLimit;
    }

    public void setAvailableLimit(double availableLimit) {
        this.availableLimit = availableLimit;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public double getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(double outstanding) {
        this.outstanding = outstanding;
    }

    public double getMinAmountDue() {
        return minAmountDue;
    }

    public void setMinAmountDue(double minAmountDue) {
        this.minAmountDue = minAmountDue;
    }

    public double getTotAmountDue() {
        return totAmountDue;
    }

    public void setTotAmountDue(double totAmountDue) {
        this.totAmountDue = totAmountDue;
    }

    public double getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(double offerAmount) {
        this.offerAmount = offerAmount;
    }

    public double getMinPurchaseAmount() {
        return minPurchaseAmount;
    }

    public void setMinPurchaseAmount(double minPurchaseAmount) {
        this.minPurchaseAmount = minPurchaseAmount;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public String getBillPeriod() {
        return billPeriod;
    }

    public void setBillPeriod(String billPeriod) {
        this.billPeriod = billPeriod;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getBillPaymentId() {
        return billPaymentId;
    }

    public void setBillPaymentId(int billPaymentId) {
        this.billPaymentId = billPaymentId;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public String getOtherOfferConstraints() {
        return otherOfferConstraints;
    }

    public void setOtherOfferConstraints(String otherOfferConstraints) {
        this.otherOfferConstraints = otherOfferConstraints;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTxnNote() {
        return txnNote;
    }

    public void setTxnNote(String txnNote) {
        this.txnNote = txnNote;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }

    public boolean isReimbursable() {
        return reimbursable;
    }

    public void setReimbursable(boolean reimbursable) {
        this.reimbursable = reimbursable;
    }

    public boolean isPayable() {
        return payable;
    }

    public void setPayable(boolean payable) {
        this.payable = payable;
    }

    public boolean isReimbursed() {
        return reimbursed;
    }

    public void setReimbursed(boolean reimbursed) {
        this.reimbursed = reimbursed;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public void setUserCreated(boolean userCreated) {
        this.userCreated = userCreated;
    }

    public String getAttachedBillPath() {
        return attachedBillPath;
    }

    public void setAttachedBillPath(String attachedBillPath) {
        this.attachedBillPath = attachedBillPath;
    }

    public String getSplitTransactionDataId() {
        return splitTransactionDataId;
    }

    public void setSplitTransactionDataId(String splitTransactionDataId) {
        this.splitTransactionDataId = splitTransactionDataId;
    }

    public boolean isAutoLinkedUserAccount() {
        return autoLinkedUserAccount;
    }

    public void setAutoLinkedUserAccount(boolean autoLinkedUserAccount) {
        this.autoLinkedUserAccount = autoLinkedUserAccount;
    }

    public boolean isMarkedAsDelete() {
        return markedAsDelete;
    }

    public void setMarkedAsDelete(boolean markedAsDelete) {
        this.markedAsDelete = markedAsDelete;
    }

    public boolean isMarkedForDelete() {
        return markedForDelete;
    }

    public void setMarkedForDelete(boolean markedForDelete) {
        this.markedForDelete = markedForDelete;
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

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Name of the linked account as the account lists show it. Without a linked account in the
     * map, the account name the SMS gave is used, then the bank name.
     */
    public String getAccountName(Map<String, UserAccount> accountsById) {
        UserAccount account = (accountId != null && accountsById != null) ? accountsById.get(accountId) : null;
        if (account != null) {
            return account.getDisplayName(null);
        }
        return (accountName != null && accountName.length() > 0) ? accountName : bankName;
    }

    /**
     * Last five characters of the account id, as UserAccount shows its ids; a shorter id is shown
     * whole and a null id gives null.
     */
    public String getDisplayAccountId() {
        if (accountId == null || accountId.length() <= 5) {
            return accountId;
        }
        return accountId.substring(accountId.length() - 5);
    }

    public SplitTransactionData getSplitTransactionData() {
        return splitTransactionData;
    }

    /**
     * Id of the split transaction of the attached split data, or null without one.
     */
    public String getSplitTransactionId() {
        if (splitTransactionData == null || splitTransactionData.getSplitTransaction() == null) {
            return null;
        }
        return splitTransactionData.getSplitTransaction().getSplitTransactionId();
    }

    /**
     * True for money that moved: a debit or a credit transaction, not a notification.
     */
    public boolean isDebitOrCredit() {
        return "debit-transaction".equalsIgnoreCase(msgType) || "credit-transaction".equalsIgnoreCase(msgType);
    }
}
