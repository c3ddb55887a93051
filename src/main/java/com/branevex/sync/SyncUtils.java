package com.branevex.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ServerUtilities;
import com.branevex.SmsTransactionProcessor;
import com.branevex.Utils;
import com.branevex.client.AppPropertyClient;
import com.branevex.client.BankClient;
import com.branevex.client.BillPaymentTransactionLogClient;
import com.branevex.client.BillerClient;
import com.branevex.client.BillerTypeClient;
import com.branevex.client.CategoryClient;
import com.branevex.client.CouponsClient;
import com.branevex.client.MerchantClient;
import com.branevex.client.MsgTemplateClient;
import com.branevex.client.PaymentTemplateClient;
import com.branevex.client.ReferralCampaignClient;
import com.branevex.client.SplitGroupClient;
import com.branevex.client.SplitGroupMemberClient;
import com.branevex.client.SplitTransactionClient;
import com.branevex.client.SplitTransactionDataClient;
import com.branevex.client.UserAccountClient;
import com.branevex.client.UserBillClient;
import com.branevex.client.UserBillerClient;
import com.branevex.client.UserFeedbackClient;
import com.branevex.client.UserNotificationClient;
import com.branevex.client.UserReferrerClient;
import com.branevex.client.UserTransactionClient;
import com.branevex.client.UserWalletClient;
import com.branevex.client.UserWalletTxnClient;
import com.branevex.client.WalletTypeClient;
import com.branevex.db.BraneVexDaoImpl;
import com.branevex.db.CloudFileDao;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Sets up the sync account and runs the data exchange that SyncAdapter schedules: the Trigger
 * methods record which kind of sync is wanted in preferences and ask the framework for a sync,
 * and the sync methods push unsynced rows to the server and store what the server changed. The
 * sync methods catch and log their own errors, so one failing table does not stop the others.
 */
public final class SyncUtils {

    private static final String TAG = "SyncUtils";

    /**
     * The account and authority must match the sync-adapter and authenticator XML.
     */
    public static final String ACCOUNT_NAME = "WhizLib";
    public static final String ACCOUNT_TYPE = "com.branevex.whizlib";
    public static final String CONTENT_AUTHORITY = "com.branevex.whizlib.provider";

    /**
     * Periodic sync every six hours, in seconds. SyncAdapter's own limits still apply.
     */
    private static final long SYNC_FREQUENCY = 6 * 60 * 60;

    /**
     * Unsynced rows are sent in batches of this many.
     */
    private static final int BATCH_SIZE = 100;

    private static final String DATE_MODIFIED = "date_modified";

    private SyncUtils() {
    }

    /**
     * What one sync pass did; only the count of user transactions sent is kept.
     */
    public static final class SyncStats {
        private int txnCount;

        public int getTxnCount() {
            return txnCount;
        }
    }

    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    /**
     * Adds the sync account once and turns on automatic and periodic sync for it. Later calls find
     * the account and change nothing.
     */
    public static void CreateSyncAccount(Context context) {
        try {
            Account account = getAccount();
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
                ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
            }
        } catch (Exception e) {
            Log.e(TAG, "error creating the sync account", e);
        }
    }

    /**
     * Asks for a sync with no kind recorded, which SyncAdapter runs as a full sync.
     */
    public static void TriggerRefresh(Context context) {
        requestSync(context);
    }

    public static void TriggerSyncNewDataOnly(Context context) {
        Utils.putBoolean(context, Utils.PROPERTY_SYNC_NEW_DATA_ONLY, true);
        requestSync(context);
    }

    public static void TriggerSyncSplitDataOnly(Context context) {
        Utils.putBoolean(context, Utils.PROPERTY_SYNC_SPLIT_DATA_ONLY, true);
        requestSync(context);
    }

    public static void triggerSyncReferralDataOnly(Context context) {
        Utils.putBoolean(context, Utils.PROPERTY_SYNC_REFERRAL_DATA_ONLY, true);
        requestSync(context);
    }

    private static void requestSync(Context context) {
        try {
            Bundle extras = new Bundle();
            // manual and expedited: run now, even with background sync turned off
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(getAccount(), CONTENT_AUTHORITY, extras);
        } catch (Exception e) {
            Log.e(TAG, "error requesting a sync", e);
        }
    }

    /**
     * Full sync: the user's new data goes up, then server-side changes to the reference tables,
     * wallets and referral data come down. Split data follows unless the cache is used.
     */
    public static SyncStats sync(Context context, ConnectionSource connectionSource, User user) {
        SyncStats stats = syncNewDataOnly(context, connectionSource, user);
        downloadReferenceData(context, connectionSource, user);
        syncReferralDataOnly(context, connectionSource, user);
        if (!com.branevex.config.AppConfig.cacheEnabled) {
            syncSplitDataOnly(context, connectionSource, user);
        }
        return stats;
    }

    /**
     * Sends every unsynced transaction, account, bill, biller, notification, feedback, category
     * and payment log, then the queued cloud files (the transactions' receipts), and records the
     * time in "last_sync_time". A split sync asked for while messages were read ("force_split_sync")
     * runs here too.
     */
    public static SyncStats syncNewDataOnly(Context context, ConnectionSource connectionSource, User user) {
        SyncStats stats = new SyncStats();
        try {
            stats.txnCount = uploadTransactions(context, connectionSource, user);
        } catch (Exception e) {
            Log.e(TAG, "error sending user transactions", e);
        }
        try {
            final UserAccountClient client = new UserAccountClient(context, user);
            upload(DaoFactory.getUserAccountDao(connectionSource), new Uploader<UserAccount>() {
                boolean send(List<UserAccount> rows) {
                    return !client.addUserAccounts(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user accounts", e);
        }
        try {
            final UserBillClient client = new UserBillClient(context, user);
            upload(DaoFactory.getUserBillDao(connectionSource), new Uploader<com.branevex.db.model.UserBill>() {
                boolean send(List<com.branevex.db.model.UserBill> rows) {
                    return !client.addUserBills(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user bills", e);
        }
        try {
            final UserBillerClient client = new UserBillerClient(context, user);
            upload(DaoFactory.getUserBillerDao(connectionSource), new Uploader<com.branevex.db.model.UserBiller>() {
                boolean send(List<com.branevex.db.model.UserBiller> rows) {
                    return !client.addUserBillers(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user billers", e);
        }
        try {
            final UserNotificationClient client = new UserNotificationClient(context, user);
            upload(DaoFactory.getUserNotificationDao(connectionSource), new Uploader<com.branevex.db.model.UserNotification>() {
                boolean send(List<com.branevex.db.model.UserNotification> rows) {
                    return !client.addUserNotifications(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user notifications", e);
        }
        try {
            final UserFeedbackClient client = new UserFeedbackClient(context, user);
            upload(DaoFactory.getUserFeedbackDao(connectionSource), new Uploader<com.branevex.db.model.UserFeedback>() {
                boolean send(List<com.branevex.db.model.UserFeedback> rows) {
                    return !client.addUserFeedbacks(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user feedbacks", e);
        }
        try {
            final CategoryClient client = new CategoryClient(context, user);
            upload(DaoFactory.getCategoryDao(connectionSource), new Uploader<com.branevex.db.model.Category>() {
                boolean send(List<com.branevex.db.model.Category> rows) {
                    return client.addUserCategories(rows);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending user categories", e);
        }
        try {
            final BillPaymentTransactionLogClient client = new BillPaymentTransactionLogClient(context, user);
            upload(DaoFactory.getBillPaymentTransactionLogDao(connectionSource), new Uploader<com.branevex.db.model.BillPaymentTransactionLog>() {
                boolean send(List<com.branevex.db.model.BillPaymentTransactionLog> rows) {
                    return !client.addBillPaymentTransactionLogs(rows).isEmpty();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error sending bill payment logs", e);
        }
        syncCloudFiles(context, connectionSource, user);

        if (Utils.getBoolean(context, Utils.PROPERTY_FORCE_SPLIT_SYNC, false)) {
            Utils.putBoolean(context, Utils.PROPERTY_FORCE_SPLIT_SYNC, false);
            syncSplitDataOnly(context, connectionSource, user);
        }

        Utils.putLong(context, Utils.PROPERTY_LAST_SYNC_TIME, System.currentTimeMillis());
        return stats;
    }

    /**
     * Sends unsynced split groups, members, transactions and their data (rows marked dont_sync
     * stay local), then stores everything the server changed since the last split sync. Bill
     * attachments of received split data are queued for download.
     */
    public static SyncStats syncSplitDataOnly(Context context, ConnectionSource connectionSource, User user) {
        SyncStats stats = new SyncStats();
        try {
            final SplitGroupClient groupClient = new SplitGroupClient(context, user);
            upload(DaoFactory.getSplitGroupDao(connectionSource), new Uploader<SplitGroup>() {
                boolean send(List<SplitGroup> rows) {
                    Iterator<SplitGroup> itr = rows.iterator();
                    while (itr.hasNext()) {
                        if (itr.next().isDontSync()) {
                            itr.remove();
                        }
                    }
                    return rows.isEmpty() || groupClient.addSplitGroups(rows) >= 0;
                }
            });
            final SplitGroupMemberClient memberClient = new SplitGroupMemberClient(context, user);
            upload(DaoFactory.getSplitGroupMemberDao(connectionSource), new Uploader<SplitGroupMember>() {
                boolean send(List<SplitGroupMember> rows) {
                    Iterator<SplitGroupMember> itr = rows.iterator();
                    while (itr.hasNext()) {
                        if (itr.next().isDontSync()) {
                            itr.remove();
                        }
                    }
                    return rows.isEmpty() || memberClient.addSplitGroupMembers(rows) >= 0;
                }
            });
            final SplitTransactionDataClient dataClient = new SplitTransactionDataClient(context, user);
            upload(DaoFactory.getSplitTransactionDataDao(connectionSource), new Uploader<SplitTransactionData>() {
                boolean send(List<SplitTransactionData> rows) {
                    Iterator<SplitTransactionData> itr = rows.iterator();
                    while (itr.hasNext()) {
                        if (itr.next().isDontSync()) {
                            itr.remove();
                        }
                    }
                    return rows.isEmpty() || dataClient.addSplitTransactionData(rows) >= 0;
                }
            });
            final SplitTransactionClient txnClient = new SplitTransactionClient(context, user);
            upload(DaoFactory.getSplitTransactionDao(connectionSource), new Uploader<SplitTransaction>() {
                boolean send(List<SplitTransaction> rows) {
                    Iterator<SplitTransaction> itr = rows.iterator();
                    while (itr.hasNext()) {
                        if (itr.next().isDontSync()) {
                            itr.remove();
                        }
                    }
                    return rows.isEmpty() || txnClient.addSplitTransactions(rows) >= 0;
                }
            });

            // The time is taken before the requests, so changes made on the server meanwhile
            // come again next time rather than never.
            long syncStart = System.currentTimeMillis();
            long since = Utils.getLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", 0L);
            store(DaoFactory.getSplitGroupDao(connectionSource), groupClient.getSplitGroupsModifiedAfter(since));
            store(DaoFactory.getSplitGroupMemberDao(connectionSource), memberClient.getSplitGroupMembersModifiedAfter(since));
            List<SplitTransactionData> dataList = dataClient.getSplitTransactionDataModifiedAfter(since);
            store(DaoFactory.getSplitTransactionDataDao(connectionSource), dataList);
            stats.txnCount = store(DaoFactory.getSplitTransactionDao(connectionSource), txnClient.getSplitTransactionsModifiedAfter(since));

            boolean attachments = false;
            for (SplitTransactionData data : dataList) {
                if (StringUtils.isNotEmpty(data.getAttachBillPath())) {
                    Utils.submitAttachBillsCloudFileRequest(connectionSource, data, true);
                    attachments = true;
                }
            }
            if (attachments) {
                Utils.putBoolean(context, "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", true);
            }
            Utils.putLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", syncStart);
        } catch (Exception e) {
            Log.e(TAG, "error in split data sync", e);
        }
        return stats;
    }

    /**
     * Stores the server's referral campaigns, app properties and coupons changed since the newest
     * stored one, and the user's referrers.
     */
    public static SyncStats syncReferralDataOnly(Context context, ConnectionSource connectionSource, User user) {
        try {
            store(DaoFactory.getReferralCampaignDao(connectionSource), new ReferralCampaignClient(context, user).getReferralCampaignsModifiedAfter(
                    since(DaoFactory.getReferralCampaignDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting referral campaigns", e);
        }
        try {
            store(DaoFactory.getAppPropertyDao(connectionSource), new AppPropertyClient(context, user).getAppPropertiesModifiedAfter(
                    since(DaoFactory.getAppPropertyDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting app properties", e);
        }
        try {
            store(DaoFactory.getCouponsDao(connectionSource), new CouponsClient(context, user).getCouponsModifiedAfter(
                    since(DaoFactory.getCouponsDao(connectionSource).getMax(DATE_MODIFIED))));
            // the final success: the credits screen reloads the stored coupons
            context.sendBroadcast(new Intent(Utils.ACTION_REFERRAL_REDEEM_SUCCESS));
        } catch (Exception e) {
            Log.e(TAG, "error getting coupons", e);
        }
        try {
            // this client's fetch-all method carries the name isReadOnlyMode
            store(DaoFactory.getUserReferrerDao(connectionSource), new UserReferrerClient(context, user).isReadOnlyMode());
        } catch (Exception e) {
            Log.e(TAG, "error getting user referrers", e);
        }
        return new SyncStats();
    }

    /**
     * Stores what the server changed in categories, billers, biller types, banks, payment
     * templates, wallet types and the user's wallets, each since the newest stored row. Message
     * templates and merchants are fetched only when the server asked for it ("refresh_templates",
     * "refresh_merchants").
     */
    private static void downloadReferenceData(Context context, ConnectionSource connectionSource, User user) {
        try {
            store(DaoFactory.getCategoryDao(connectionSource), new CategoryClient(context, user).getCategoriesModifiedAfter(
                    since(DaoFactory.getCategoryDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting categories", e);
        }
        try {
            store(DaoFactory.getBillerDao(connectionSource), new BillerClient(context, user).getBillersModifiedAfter(
                    since(DaoFactory.getBillerDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting billers", e);
        }
        try {
            store(DaoFactory.getBillerTypeDao(connectionSource), new BillerTypeClient(context, user).getBillerTypesModifiedAfter(
                    since(DaoFactory.getBillerTypeDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting biller types", e);
        }
        try {
            store(DaoFactory.getBankDao(connectionSource), new BankClient(context, user).getBanksModifiedAfter(
                    since(DaoFactory.getBankDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting banks", e);
        }
        try {
            store(DaoFactory.getPaymentTemplateDao(connectionSource), new PaymentTemplateClient(context, user).getPaymentTemplatesModifiedAfter(
                    since(DaoFactory.getPaymentTemplateDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting payment templates", e);
        }
        try {
            store(DaoFactory.getWalletTypeDao(connectionSource), new WalletTypeClient(context, user).getWalletTypesModifiedAfter(
                    since(DaoFactory.getWalletTypeDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting wallet types", e);
        }
        try {
            store(DaoFactory.getUserWalletDao(connectionSource), new UserWalletClient(context, user).getUserWalletsModifiedAfter(
                    since(DaoFactory.getUserWalletDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting user wallets", e);
        }
        try {
            store(DaoFactory.getUserWalletTxnDao(connectionSource), new UserWalletTxnClient(context, user).getUserWalletTxnsModifiedAfter(
                    since(DaoFactory.getUserWalletTxnDao(connectionSource).getMax(DATE_MODIFIED))));
        } catch (Exception e) {
            Log.e(TAG, "error getting user wallet transactions", e);
        }

        if (Utils.getBoolean(context, Utils.PROPERTY_REFRESH_TEMPLATES, false)) {
            try {
                MsgTemplateDao templateDao = DaoFactory.getMsgTemplateDao(connectionSource);
                TreeSet<String> addresses = new TreeSet<String>();
                for (MsgTemplate template : templateDao.getAddresses()) {
                    addresses.add(template.getAddress().toLowerCase());
                }
                store(templateDao, new MsgTemplateClient(context, user).getTemplatesModifiedAfter(
                        since(templateDao.getMax(DATE_MODIFIED)), addresses));
                Utils.putBoolean(context, Utils.PROPERTY_REFRESH_TEMPLATES, false);
            } catch (Exception e) {
                Log.e(TAG, "error refreshing msg templates", e);
            }
        }
        if (Utils.getBoolean(context, Utils.PROPERTY_REFRESH_MERCHANTS, false)) {
            try {
                MerchantDao merchantDao = DaoFactory.getMerchantDao(connectionSource);
                List<String> merchantIds = new ArrayList<String>();
                Date newest = null;
                for (Merchant merchant : merchantDao.queryForAll()) {
                    merchantIds.add(merchant.getMerchantId());
                    if (newest == null || merchant.getDateModified().after(newest)) {
                        newest = merchant.getDateModified();
                    }
                }
                for (Merchant merchant : new MerchantClient(context, user).getMerchantsModifiedAfter(since(newest), merchantIds)) {
                    // id is only the local row key: a changed merchant replaces its stored row (the
                    // merchant table has no synced flag)
                    merchantDao.delete(merchantDao.getMerchantById(merchant.getMerchantId()));
                    merchantDao.create(merchant);
                }
                Utils.putBoolean(context, Utils.PROPERTY_REFRESH_MERCHANTS, false);
            } catch (Exception e) {
                Log.e(TAG, "error refreshing merchants", e);
            }
        }
    }

    /**
     * Uploads and downloads the queued cloud files (bill attachments, group and contact pictures,
     * category icons). A file is taken off the queue once it went through.
     */
    public static void syncCloudFiles(Context context, ConnectionSource connectionSource, User user) {
        try {
            CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
            AppStorage storage = new AppStorage(context);
            for (CloudFile cloudFile : cloudFileDao.queryForAll()) {
                try {
                    // a full path inside the storage (group pictures) is kept; other names, such as
                    // "/attach_bills/NAME" or "icon_cat_NAME", are inside the storage
                    File localFile = new File(cloudFile.getLocalFileName());
                    if (!localFile.getPath().startsWith(storage.getStorageDir("", false).getPath())) {
                        localFile = storage.getFile(cloudFile.getLocalFileName());
                    }
                    String result;
                    if (cloudFile.isDownload()) {
                        result = ServerUtilities.downloadFile(
                                ServerUtilities.buildS3Url(cloudFile.getServerBucketName(), cloudFile.getServerFileName()),
                                new FileOutputStream(localFile), null);
                    } else if (localFile.exists()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("name", cloudFile.getServerFileName());
                        params.put("bucket", cloudFile.getServerBucketName());
                        params.put("userId", user.getId());
                        params.put("deviceId", user.getDeviceId());
                        params.put("appName", Utils.getAppName(context));
                        // the setting is read here, as BaseClient and BackupUtils read it (Utils keeps the one it loaded with)
                        result = ServerUtilities.postWithFile(System.getProperty("branevex.server.url", Utils.SERVER_ADDRESS) + "/uploadUserFile", params, localFile);
                    } else {
                        // nothing left to upload
                        result = "0";
                    }
                    if ("0".equalsIgnoreCase(result)) {
                        cloudFileDao.delete(cloudFile);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error transferring cloud file " + cloudFile.getServerFileName(), e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error in cloud file sync", e);
        }
    }

    /**
     * Learns merchant names and categories from the user's transactions: each vendor with a known
     * merchant name gets a merchant category unless one is stored for it already.
     */
    public static void initMerchantCategories(Context context, ConnectionSource connectionSource, User user) {
        try {
            MerchantCategoryDao merchantCategoryDao = DaoFactory.getMerchantCategoryDao(connectionSource);
            for (UserTransaction transaction : DaoFactory.getUserTransactionDao(connectionSource).queryForAll()) {
                String vendor = transaction.getVendor();
                String merchantName = transaction.getMerchantName();
                if (StringUtils.isEmptyOrUnknown(vendor) || StringUtils.isEmptyOrUnknown(merchantName)
                        || merchantCategoryDao.getByVendor(vendor) != null) {
                    continue;
                }
                MerchantCategory merchantCategory = new MerchantCategory();
                merchantCategory.setVendor(vendor);
                merchantCategory.setMerchantName(merchantName);
                merchantCategory.setCategoryId(transaction.getCategoryId());
                merchantCategory.setDateModified(new Date());
                merchantCategoryDao.create(merchantCategory);
            }
        } catch (Exception e) {
            Log.e(TAG, "error initialising merchant categories", e);
        }
    }

    /**
     * Parses again the messages that the given templates matched, and saves the transactions and
     * the accounts found on the way.
     */
    public static void reprocessMsgs(Context context, ConnectionSource connectionSource, User user,
                                     UserTransactionDao userTransactionDao, UserAccountDao userAccountDao,
                                     List<MsgTemplate> msgTemplates) {
        try {
            SmsTransactionProcessor processor = new SmsTransactionProcessor(context, user);
            processor.initialize(userTransactionDao, msgTemplates);
            for (MsgTemplate msgTemplate : msgTemplates) {
                for (UserTransaction transaction : userTransactionDao.getByMsgTemplateId(msgTemplate.getId())) {
                    if (processor.applyTemplate(transaction, msgTemplate)) {
                        transaction.setDateModified(new Date());
                        userTransactionDao.update(transaction);
                    }
                }
            }
            for (UserAccount account : processor.getAccounts()) {
                userAccountDao.createOrUpdate(account);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reprocessing messages", e);
        }
    }

    /**
     * Sends unsynced transactions in batches and stores the merchants the server recognised in
     * them. Returns how many were sent.
     */
    private static int uploadTransactions(Context context, ConnectionSource connectionSource, User user) throws SQLException {
        UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
        MerchantDao merchantDao = DaoFactory.getMerchantDao(connectionSource);
        MerchantIdentifierDao merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(connectionSource);
        UserTransactionClient client = new UserTransactionClient(context, user);
        int count = 0;
        List<UserTransaction> batch;
        while (!(batch = userTransactionDao.getUnsynced(0, BATCH_SIZE)).isEmpty()) {
            List<MerchantIdentifier> merchantIdentifiers = client.addUserTransactions(batch);
            if (merchantIdentifiers == null) {
                break;
            }
            for (MerchantIdentifier mi : merchantIdentifiers) {
                if (mi.getMerchant() != null) {
                    merchantDao.createOrUpdate(mi.getMerchant());
                    mi.setMerchantId(mi.getMerchant().getMerchantId());
                    merchantIdentifierDao.createOrUpdate(mi);
                }
            }
            markSynced(userTransactionDao, batch);
            count += batch.size();
        }
        return count;
    }

    /**
     * Sends one table's call form to the server; false when the server did not take the rows.
     */
    private abstract static class Uploader<T> {
        abstract boolean send(List<T> rows);
    }

    /**
     * Sends the table's unsynced rows in batches and marks each accepted batch synced. A refused
     * batch ends the upload of that table; its rows are sent again next time.
     */
    private static <T, ID> void upload(BraneVexDaoImpl<T, ID> dao, Uploader<T> uploader) throws SQLException {
        List<T> batch;
        while (!(batch = dao.getUnsynced(0, BATCH_SIZE)).isEmpty()) {
            List<T> sent = new ArrayList<T>(batch);
            if (!uploader.send(sent)) {
                break;
            }
            // rows the uploader kept back are marked too, so that they do not block the batches
            markSynced(dao, batch);
        }
    }

    /**
     * Saves rows that came from the server without clearing their synced flag, and marks them
     * synced where the table takes part in sync, so they are not sent back. Returns the count.
     */
    private static <T, ID> int store(BraneVexDaoImpl<T, ID> dao, List<T> rows) throws SQLException {
        for (T row : rows) {
            dao.createOrUpdate(row, false);
        }
        if (dao.isSyncSupported()) {
            markSynced(dao, rows);
        }
        return rows.size();
    }

    private static <T, ID> void markSynced(BraneVexDaoImpl<T, ID> dao, List<T> rows) throws SQLException {
        for (T row : rows) {
            UpdateBuilder<T, ID> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue(BraneVexDaoImpl.SYNCED_FIELD_NAME, true);
            updateBuilder.where().idEq(dao.extractId(row));
            updateBuilder.update();
        }
    }

    /**
     * The cutoff for a "modified after" request: the newest stored date, or the epoch for an
     * empty table.
     */
    private static Date since(Date newestStored) {
        return newestStored != null ? newestStored : new Date(0L);
    }
}
