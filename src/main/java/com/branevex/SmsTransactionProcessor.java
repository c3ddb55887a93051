/*
 * Turns incoming SMS messages into UserTransaction records. It reads the device inbox, then
 * matches each message body against regex MsgTemplates chosen by sender address. The captured
 * groups are copied into the transaction, and an in-memory map of user accounts is updated from
 * the balances and limits they carry. For each address, templates that have already matched are
 * tried first; if none fits, unused ones are tried, and the first unused template to match moves
 * to the used list. One of the initialize methods must run before anything else, because it
 * creates the DAOs, the template map, the bank lookup and the transfer threshold that every later
 * method reads. saveTransactions and runProcessing write the collected accounts and template usage
 * counts back to the database after each batch.
 */
package com.branevex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.PhoneVerificationService;
import com.branevex.utils.AssetDataImporter;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsTransactionProcessor {

    /**
     * Holds the templates passed to initialize. It stays null when none are passed, and then
     * templates are loaded lazily per address from the template DAO.
     */
    List<MsgTemplate> templates = null;
    /**
     * Maps a sender address to the templates that have not yet matched for it, in case-insensitive
     * order. matchUnusedTemplate removes an entry from its list the first time that template
     * matches, so these lists only shrink.
     */
    Map<String, List<MsgTemplate>> templatesByAddress = null;
    ConnectionSource connectionSource;
    UserTransactionDao transactionDao;
    MsgTemplateDao templateDao;
    MerchantDao merchantDao;
    MerchantIdentifierDao merchantIdentifierDao;
    UserAccountDao accountDao;
    UserLocationDao locationDao;
    MerchantCategoryDao merchantCategoryDao;
    Date earliestLocationDate;
    /**
     * Holds every account touched in this session, keyed case-insensitively by account id.
     * saveTransactions and runProcessing persist the whole map, so it also contains the accounts
     * that were only loaded from the database.
     */
    Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();
    /**
     * Set the first time updateAccount fills accountsById from the database, so the accounts table
     * is read at most once per instance, even when it holds no account of a type other than
     * "user".
     */
    private boolean accountsLoaded = false;
    Context context;
    User user;
    /**
     * Sets the amount above which an "expense" is reclassified as "transfer-out". initialize
     * replaces it with a value from preferences.
     */
    private double transferThreshold = 200000;
    /**
     * Maps a sender address to the templates that have matched for it at least once. These lists
     * are the ones whose usage counts updateMsgTemplateCount writes back.
     */
    Map<String, List<MsgTemplate>> usedTemplatesByAddress = new CaseInsensitiveMap<List<MsgTemplate>>();
    int appVersion;
    int minTemplateIndex = Integer.MAX_VALUE;
    private boolean templatesFiltered = false;
    private boolean initialized = false;
    /**
     * Caches compiled patterns by template id. Entries are never removed, so a template keeps the
     * pattern compiled on its first use for the lifetime of this instance.
     */
    private Map<String, Pattern> patternCache = new HashMap<String, Pattern>();
    /**
     * Maps bank names to Bank entries, case-insensitively. fillTransaction and updateAccount use
     * it to turn a matched bank name into a bank code and a canonical name.
     */
    private Map<String, Bank> banksByName;

    /**
     * Captures the app version once. Templates whose minimum app version is higher than this value
     * are skipped during matching.
     */
    public SmsTransactionProcessor(Context context, User user) {
        this.context = context;
        this.user = user;
        this.appVersion = Utils.getAppVersion(this.context);
    }

    /**
     * Keeps the given connection, builds a transaction DAO on it and initializes with no preloaded
     * templates. initialize then takes the connection source again from that DAO.
     */
    public final void initWithConnection(ConnectionSource connectionSource) throws SQLException {
        this.connectionSource = connectionSource;
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(connectionSource);
        initialize(dao, null);
    }

    /**
     * Initializes from an existing DAO with no preloaded templates, so every address loads its
     * templates lazily from the database.
     */
    public final void initWithDao(UserTransactionDao dao) throws SQLException {
        initialize(dao, null);
    }

    /**
     * Must run before any processing. It builds the DAOs on the connection of the given
     * transaction DAO, groups the given templates by address, and resolves the bank lookup and the
     * transfer threshold. Calling it again rebuilds templatesByAddress. It does not clear
     * usedTemplatesByAddress, accountsById or patternCache.
     */
    public final void initialize(UserTransactionDao transactionDao, List<MsgTemplate> msgTemplates) throws SQLException {
        this.transactionDao = transactionDao;
        this.connectionSource = transactionDao.getConnectionSource();
        this.templateDao = DaoFactory.getMsgTemplateDao(transactionDao.getConnectionSource());
        this.merchantDao = DaoFactory.getMerchantDao(transactionDao.getConnectionSource());
        this.merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(transactionDao.getConnectionSource());
        this.accountDao = DaoFactory.getUserAccountDao(transactionDao.getConnectionSource());
        this.locationDao = DaoFactory.getUserLocationDao(transactionDao.getConnectionSource());
        this.merchantCategoryDao = DaoFactory.getMerchantCategoryDao(transactionDao.getConnectionSource());
        DaoFactory.getCategoryDao(transactionDao.getConnectionSource());
        // The earliest stored location date. fillTransaction later looks up GPS coordinates only
        // for transactions after this date.
        this.earliestLocationDate = this.locationDao.getMin("date");
        // A null or empty list leaves templates unchanged, so the previous set, or null, is kept.
        if (msgTemplates != null && !msgTemplates.isEmpty()) {
            this.templates = new ArrayList<MsgTemplate>();
            this.templates.addAll(msgTemplates);
        }
        if (this.templatesFiltered) {
            Iterator<MsgTemplate> itr = this.templates.iterator();
            while (itr.hasNext()) {
                MsgTemplate msgTemplate = itr.next();
                if (!"credit-transaction".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"debit-transaction".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"new-bill".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"cc-statement".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"cc-estatement".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"bill-payment-confirmation".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"otp".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"balance-notification".equalsIgnoreCase(msgTemplate.getMsgType()) &&
                    !"emi-notification".equalsIgnoreCase(msgTemplate.getMsgType())) {
                    itr.remove();
                }
            }
            Log.e("TP", "Msg Templates left: " + this.templates.size());
        }

        // Rebuilt on every call. Templates are grouped under their address, and because the map is
        // case-insensitive, addresses that differ only in case share one list.
        this.templatesByAddress = new CaseInsensitiveMap<List<MsgTemplate>>();
        if (this.templates != null) {
            for (MsgTemplate template : this.templates) {
                List<MsgTemplate> list = this.templatesByAddress.get(template.getAddress());
                if (list == null) {
                    list = new ArrayList<MsgTemplate>();
                    this.templatesByAddress.put(template.getAddress(), list);
                }
                list.add(template);
            }
        }
        for (String address : this.templatesByAddress.keySet()) {
            List<MsgTemplate> list = this.templatesByAddress.get(address);
            if (list != null && list.size() > 1) {
                // The comparator is reversed, so the template with the highest processing weight
                // comes first and wins when several patterns would match the same message.
                Collections.sort(list, Collections.reverseOrder(new ProcessingWeightComparator(this)));
            }
            this.templatesByAddress.put(address, list);
        }

        // Prefers the banks already cached in DataCache and falls back to loading them into a new
        // map when that cache is missing or empty.
        this.banksByName = DataCache.getInstance(this.context).getBanksByName();
        if (this.banksByName == null || this.banksByName.size() == 0) {
            this.banksByName = new CaseInsensitiveMap<Bank>();
            DataCache.loadBanks(this.context, this.connectionSource, this.banksByName, null);
        }

        // The preference is stored as a string. Unparsable text and values of zero or below fall
        // back to 200000, and positive values up to 50000 are raised to 50000. For example, "abc"
        // gives 200000, "30000" gives 50000 and "75000" is kept as is.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final String transactionAmount = sharedPref.getString("pref_key_general_transfer_amount", Double.toString(200000));
        try {
            transferThreshold = Double.parseDouble(transactionAmount);
        } catch (Exception e) {
            transferThreshold = 200000;
        }
        if (transferThreshold <= 0) {
            transferThreshold = 200000;
        } else if (transferThreshold <= 50000) {
            transferThreshold = 50000;
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see and can change the lists that
     * matching updates.
     */
    public final Map<String, List<MsgTemplate>> getUsedTemplates() {
        return usedTemplatesByAddress;
    }

    /**
     * Scans the SMS inbox from newest to oldest and builds one unparsed transaction per received
     * message, stopping at the first message older than the stored "lpst" time. The batch is
     * handed to saveTransactions, which may drop items from the returned list. Any exception,
     * including one from saving, is logged, and the list gathered so far is returned.
     */
    public final ArrayList<UserTransaction> readInboxTransactions() {
        ArrayList<UserTransaction> txns = new ArrayList<UserTransaction>();
        Uri uri = SmsUris.SMS_URI;
        // Newest first ("date DESC"), so the "lpst" cut-off below can end the scan with break
        // instead of reading the whole inbox.
        Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, "date DESC");
        try {
            // Falls back to 0 when the value is missing, which lets every message pass the time
            // check.
            long lastProcessedTime = Utils.getLong(context, "lpst", 0);
            final boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                // Each iteration advances the cursor in the finally block, so every continue still
                // moves on to the next row.
                for (int i = 0; i < count; i++) {
                    try {
                        final String smsType = "type";
                        // In the platform's SMS provider, type 1 marks messages received in the
                        // inbox. Sent messages and drafts are skipped.
                        final int typeCode = cursor.getInt(cursor.getColumnIndexOrThrow(smsType));
                        if (typeCode == 1) {
                            String originalAddress = null;
                            String normalizedAddress = null;
                            UserTransaction txn = null;
                            String msg = null;
                            msg = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                            // The continue still advances the cursor through the finally block
                            // below.
                            if (msg == null) {
                                Log.w("TP", "empty msg body, ignored");
                                continue;
                            }

                            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                            String realAddress = address;
                            // Addresses shorter than 10 characters skip both the debug rewrite and
                            // the sender validation and are used as they are.
                            if (realAddress.length() >= 10) {
                                if (debuggable && (realAddress.endsWith("9000000001") || realAddress.endsWith("9000000002"))) {
                                    // hack to handle the dev testing, strip the real address
                                    msg = msg.trim();
                                    // The search starts at index 2 to step past the "s:" prefix.
                                    // For example, "s:AB-BANK:Rs 100 debited" gives the address
                                    // "AB-BANK" and the body "Rs 100 debited". A message without
                                    // the prefix, or without a second colon, is skipped.
                                    int idx = msg.indexOf(":", 2);
                                    if (!msg.regionMatches(true, 0, "s:", 0, 2) || idx < 0) {
                                        continue;
                                    }
                                    realAddress = msg.substring(2, idx).trim();
                                    msg = msg.substring(idx + 1).trim();
                                } else {
                                    // In non-debug builds, a long address must pass
                                    // Utils.isValidSenderAddress, or the message is skipped.
                                    if (!Utils.isValidSenderAddress(realAddress)) {
                                        continue;
                                    }
                                }
                            }
                            // The normalized form is what templates are keyed by. The raw form is
                            // kept separately as originalAddress.
                            normalizedAddress = Utils.getNormalizedAddress(realAddress);

                            originalAddress = realAddress;
                            long smsTime = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                            // lastProcessedTime is compared in the same epoch milliseconds as the
                            // SMS date column. Because rows come newest first, every row after
                            // this one is older as well.
                            if (lastProcessedTime > smsTime) {
                                // stop at the last processed msg time
                                Log.w("TP", "encountered a txn that is already processed, stopping: " + msg);
                                break;
                            }
                            // Only the raw fields are set here. The message type, amount and msgId
                            // are filled in later when saveTransactions applies a template.
                            txn = new UserTransaction();
                            txn.setOriginalAddress(originalAddress);
                            txn.setAddress(normalizedAddress);
                            txn.setMsg(msg);
                            txn.setDate(new Date(smsTime));
                            txn.setUserId(this.user.getId());
                            txns.add(txn);
                        }
                    } finally {
                        cursor.moveToNext();
                    }
                }
            }
            // The broadcast is sent only when something was read, and after saving, so receivers
            // find the new rows already stored.
            if (txns.size() > 0) {
                saveTransactions(context, connectionSource, txns);
                Intent b = new Intent("com.branevex.NEW_MESSAGES");
                context.sendBroadcast(b);
            }
        } catch (Exception ex) {
            Log.e("TP", "error processing all SMSs", ex);
        } finally {
            // Closed on every path, including exceptions and the early break.
            cursor.close();
        }
        return txns;
    }

    /**
     * Applies templates to each transaction, drops ignored ones and duplicates from the list, and
     * inserts the rest. It then persists all known accounts and the template usage counts. An
     * exception inside matching or the duplicate checks is swallowed, and that transaction is
     * still inserted. The list is changed in place, so it is left holding only the inserted
     * transactions.
     */
    public final void saveTransactions(Context context, ConnectionSource connectionSource, List<UserTransaction> txns) throws SQLException {
        if (txns.size() == 0) {
            return;
        }
        UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connectionSource);
        ConnectionSource dbConn = txnDao.getConnectionSource();
        UserAccountDao accountDao = DaoFactory.getUserAccountDao(dbConn);
        Iterator<UserTransaction> itr = txns.iterator();
        while (itr.hasNext()) {
            UserTransaction dbTxn = itr.next();
            try {
                // Must run before the duplicate checks, because it is what sets msgId. Messages
                // without a match still get an id from the address, the body hash and the SMS
                // time.
                applyMatchingTemplate(dbTxn);
                if (dbTxn.isIgnoreMsg()) {
                    itr.remove();
                    continue;
                }
                // A row with the same msgId is treated as already stored and removed from the
                // batch. The log says "updating", but no update happens here.
                final UserTransaction found = txnDao.getByMsgId(dbTxn.getMsgId());
                if (found != null) {
                    Log.e("TP", "found a duplicate txn, updating: " + dbTxn);
                    itr.remove();
                    continue;
                }
                // A second check through the DAO's own duplicate rule catches the same transaction
                // under a different msgId.
                if (txnDao.findDuplicate(dbTxn) != null) {
                    itr.remove();
                    continue;
                }
            } catch (Exception ignore) {

            }

            // Reached both for transactions that passed the checks and for those whose checks
            // threw.
            txnDao.create(dbTxn);
        }

        // Writes every account in accountsById, not only those touched by this batch, with
        // createOrUpdate so that new and existing accounts both work.
        List<UserAccount> accounts = this.getAccounts();
        for (UserAccount account : accounts) {
            accountDao.createOrUpdate(account);
        }

        // A pending balance request flag is turned into a "got balance" flag plus a broadcast, but
        // only when at least one account exists.
        if (accounts.size() > 0 && Utils.getBoolean(context, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", false)) {
            Utils.putBoolean(context, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", false);
            Utils.putBoolean(context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", true);
            Intent b = new Intent("ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE");
            context.sendBroadcast(b);
        }

        // Writes back the usage counts and dirty flags set on matched templates during this batch.
        Utils.updateMsgTemplateCount("TP", connectionSource, this.usedTemplatesByAddress);
    }

    /**
     * Fills dbTxn from the first template whose pattern matches the entire message body, trying
     * the address's used templates before the unused ones. It returns true on a match. Either way,
     * msgId and txnDate are always set unless an exception occurs. Unmatched OTP or bank-code
     * messages, and matched templates that are flagged to be ignored, set ignoreMsg. Some matched
     * types also start PhoneVerificationService.
     */
    public final boolean applyMatchingTemplate(UserTransaction dbTxn) throws SQLException {
        boolean matched = false;
        // first try used templates
        final String address = dbTxn.getAddress();
        if (address == null) {
            return false;
        }

        // An empty cached list is queried again from the DAO each time, so templates imported
        // meanwhile still show up.
        List<MsgTemplate> usedOnesForAddress = this.usedTemplatesByAddress.get(address);
        if (usedOnesForAddress == null || usedOnesForAddress.size() == 0) {
            usedOnesForAddress = this.templateDao.getUsedTemplatesForAddress(address);
            this.usedTemplatesByAddress.put(address, usedOnesForAddress);
        }
        if (usedOnesForAddress != null && usedOnesForAddress.size() > 0) {
            for (MsgTemplate msgTemplate : usedOnesForAddress) {
                // Templates that need a newer app version are skipped, not removed, so they can
                // match after an upgrade.
                if (msgTemplate.getMinAppVersion() > appVersion) {
                    continue;
                }
                Pattern pattern = null;
                try {
                    // A pattern that fails to compile only skips this template. Because the
                    // failure is not cached, the compile is retried on every message.
                    pattern = this.getPattern(msgTemplate);
                } catch (Exception e) {
                    continue;
                }
                final Matcher matcher = pattern.matcher(dbTxn.getMsg());
                // matches() requires the whole body to fit the pattern, not just a substring.
                if (matcher.matches()) {
                    fillTransaction(dbTxn, msgTemplate, matcher, false);
                    msgTemplate.setUsageCount(msgTemplate.getUsageCount() + 1);
                    msgTemplate.setDirtied(true);
                    matched = true;
                    break;
                }
            }
        }

        // then try new templates
        if (!matched) {
            // A null entry means this address has not been loaded yet. An empty list means it was
            // loaded and every template has already moved to the used list.
            List<MsgTemplate> newOnesForAddress = this.templatesByAddress.get(address);
            // The unused templates are fetched from the DAO only on the first miss for the
            // address. After that the cached list is reused, even once it is empty.
            if (newOnesForAddress == null) {
                newOnesForAddress = this.templateDao.getUnusedTemplatesForAddress(address);
                // An address with no templates at all in the database tries a bundled asset named
                // after it. For example, the address "AB-BANK" looks for "mt-ab-bank.json".
                if (newOnesForAddress.size() == 0 && usedOnesForAddress != null && usedOnesForAddress.size() == 0) {
                    String assetName = "mt-" + address.trim().toLowerCase() + ".json";
                    int imported = AssetDataImporter.importAsset("TP", this.templateDao, this.context, assetName, MsgTemplate.class);
                    if (imported > 0) {
                        // After a successful import, the whole lookup runs again so the new
                        // templates are read from the DAO. Its result is returned directly, which
                        // skips the cache update below.
                        return this.applyMatchingTemplate(dbTxn);
                    }
                }
                this.templatesByAddress.put(address, newOnesForAddress);
            }
            // usedOnesForAddress is the list stored in usedTemplatesByAddress, so a template that
            // matches here is added to the used pass for later messages.
            matched = this.matchUnusedTemplate(newOnesForAddress, usedOnesForAddress, dbTxn);
        }

        if (matched) {
            String msgText = dbTxn.getMsg();
            // A matched OTP message that is not a debit or credit is hidden only when bank
            // prefixes are enabled.
            if (AppConfig.bankPrefixEnabled && !dbTxn.isDebitOrCredit() && Utils.isOTPMsg(msgText)) {
                // since this is an OTP msg, mark it as "ignore" to not display it on the timeline
                dbTxn.setIgnoreMsg(true);
            } else if ("split-transaction".equalsIgnoreCase(dbTxn.getMsgType())) {
                // The receiver account id captured by the template is normalized as a phone
                // number. It is then sent with the receiver name to PhoneVerificationService, and
                // a split sync is forced.
                String mobileNumber = dbTxn.getReceiverAccountId();
                mobileNumber = ContactUtils.normalizePhoneNumber(mobileNumber);
                String name = dbTxn.getReceiverName();
                Utils.putBoolean(context, "force_split_sync", true);
                Intent svcIntent = new Intent(context, PhoneVerificationService.class);
                svcIntent.putExtra("ACTION_KEY", "ACTION_SET_AND_VERIFY_CODE");
                svcIntent.putExtra("AUTO_VERIFY_KEY", true);
                svcIntent.putExtra("PHONE_NUMBER_KEY", mobileNumber);
                svcIntent.putExtra("NAME_KEY", name);
                context.startService(svcIntent);
            } else if ("loan-transaction".equalsIgnoreCase(dbTxn.getMsgType())) {
                // the receiver account id holds the mobile number
                String mobileNumber = dbTxn.getReceiverAccountId();
                mobileNumber = ContactUtils.normalizePhoneNumber(mobileNumber);
                String name = dbTxn.getReceiverName();
                Utils.putBoolean(context, "force_split_sync", true);
                Intent svcIntent = new Intent(context, PhoneVerificationService.class);
                svcIntent.putExtra("ACTION_KEY", "ACTION_SET_AND_VERIFY_CODE");
                svcIntent.putExtra("AUTO_VERIFY_KEY", true);
                svcIntent.putExtra("PHONE_NUMBER_KEY", mobileNumber);
                svcIntent.putExtra("NAME_KEY", name);
                context.startService(svcIntent);
            } else if ("mobile-verification".equalsIgnoreCase(dbTxn.getMsgType())) {
                // the txn note holds the verification code
                String verificationCode = dbTxn.getTxnNote();
                Utils.putBoolean(context, "force_split_sync", true);
                Intent svcIntent = new Intent(context, PhoneVerificationService.class);
                svcIntent.putExtra("ACTION_KEY", "ACTION_VERIFY_CODE");
                svcIntent.putExtra("VERIFICATION_CODE_KEY", verificationCode);
                context.startService(svcIntent);
            }
        } else {
            // Without a template there is no parsed date, so the SMS time serves as the
            // transaction date and as part of the id.
            dbTxn.setTxnDate(dbTxn.getDate());
            final int msgHashCode = dbTxn.getMsg().hashCode();
            // Same id format as in fillTransaction: address, message hash and transaction time in
            // milliseconds. The same text from the same sender at the same time therefore gets the
            // same id.
            dbTxn.setMsgId(dbTxn.getAddress() + "-" + msgHashCode + "-" + dbTxn.getTxnDate().getTime());

            // With bank prefixes enabled, unmatched messages from known bank codes are always
            // hidden, and messages from other senders are hidden only if they look like an OTP.
            if (AppConfig.bankPrefixEnabled) {
                if (AppConfig.bankCodesLowercase.contains(dbTxn.getAddress().toLowerCase())) {
                    dbTxn.setIgnoreMsg(true);
                } else {
                    if (Utils.isOTPMsg(dbTxn.getMsg())) {
                        dbTxn.setIgnoreMsg(true);
                    }
                }
            }
        }

        return matched;
    }

    /**
     * Compiles at most once per template id. The flags let "." span line breaks and make matching
     * ignore case. A syntax error throws to the caller and nothing is cached.
     */
    private Pattern getPattern(MsgTemplate msgTemplate) {
        Pattern pattern = this.patternCache.get(msgTemplate.getId());
        if (pattern == null) {
            pattern = Pattern.compile(msgTemplate.getPattern(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            this.patternCache.put(msgTemplate.getId(), pattern);
        }
        return pattern;
    }

    /**
     * Tries the unused templates in their sorted order. Templates that need a newer app version or
     * are deprecated are skipped. The first full match fills the transaction and moves the
     * template from the unused list to the used list, so both lists must be the live ones held in
     * the two maps.
     */
    private boolean matchUnusedTemplate(List<MsgTemplate> newTemplatesForAddress, List<MsgTemplate> usedTemplatesForAddress, UserTransaction dbTxn) throws SQLException {
        boolean matched = false;
        Iterator<MsgTemplate> iter = newTemplatesForAddress.iterator();
        while (iter.hasNext()) {
            MsgTemplate msgTemplate = iter.next();
            if (msgTemplate.getMinAppVersion() <= appVersion && !msgTemplate.isDeprecated()) {
                Pattern pattern = null;
                try {
                    pattern = this.getPattern(msgTemplate);
                } catch (Exception e) {
                    continue;
                }
                final Matcher matcher = pattern.matcher(dbTxn.getMsg());
                if (matcher.matches()) {
                    fillTransaction(dbTxn, msgTemplate, matcher, false);
                    msgTemplate.setUsageCount(msgTemplate.getUsageCount() + 1);
                    msgTemplate.setDirtied(true);
                    // Moving the template at this point makes the next message from this sender
                    // try it in the used pass first.
                    usedTemplatesForAddress.add(msgTemplate);
                    iter.remove();
                    matched = true;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Re-applies one given template without changing the usage counts or the template lists.
     * Because preserveOldValues is true, names, the note, the category and the merchant name
     * already on the transaction are kept. A null argument or a bad pattern returns false.
     */
    public final boolean applyTemplate(UserTransaction dbTxn, MsgTemplate msgTemplate) throws SQLException {
        boolean matched = false;
        if (dbTxn != null && msgTemplate != null) {
            Pattern pattern = null;
            try {
                pattern = this.getPattern(msgTemplate);
            } catch (Exception e) {
                return matched;
            }
            final Matcher matcher = pattern.matcher(dbTxn.getMsg());
            if (matcher.matches()) {
                // Ignored templates still return true here, after only setting ignoreMsg.
                fillTransaction(dbTxn, msgTemplate, matcher, true);
                matched = true;
            }
        }

        return matched;
    }

    /**
     * Copies each captured group that the template marks with a position greater than 0 into
     * dbTxn, then derives the msgId, location, category, merchant and account links. A group that
     * did not take part in the match yields null and leaves its field unchanged. When
     * preserveOldValues is true, sender and receiver names, the transaction note, the category id
     * and the merchant name are not overwritten.
     */
    private void fillTransaction(UserTransaction dbTxn, MsgTemplate msgTemplate, Matcher matcher, boolean preserveOldValues) throws SQLException {

        // An ignore template only sets the flag and returns, so msgId, txnDate and the template id
        // stay as they were.
        if (msgTemplate.isIgnoreMsg()) {
            dbTxn.setIgnoreMsg(true);
            return;
        }

        // The template's address replaces the normalized SMS address, and msgId below is built
        // from this value.
        dbTxn.setAddress(msgTemplate.getAddress());
        dbTxn.setMsgType(msgTemplate.getMsgType());
        // A transaction already marked "reimbursement" keeps that subtype when the template says
        // "expense". Any other combination takes the template's subtype, including null.
        if (StringUtils.isNotEmpty(dbTxn.getMsgSubType()) && StringUtils.isNotEmpty(msgTemplate.getMsgSubType()) &&
            "reimbursement".equalsIgnoreCase(dbTxn.getMsgSubType()) && "expense".equalsIgnoreCase(msgTemplate.getMsgSubType())) {
            Log.e("TP", "Not setting the txn msg_subtype from reimbursable to expense");
        } else {
            dbTxn.setMsgSubType(msgTemplate.getMsgSubType());
        }
        dbTxn.setTxnType(msgTemplate.getTxnType());
        dbTxn.setPaymentType(msgTemplate.getPaymentType());
        dbTxn.setBankName(msgTemplate.getBankName());
        dbTxn.setAccountName(msgTemplate.getBankName());
        dbTxn.setAccountType(msgTemplate.getAccountType());

        String tmp = null;
        double value = 0;

        // Amounts lose their commas and any trailing dots before parsing. For example, "1,234.50."
        // becomes "1234.50", which is 1234.5. Unparsable text becomes 0 and is still stored.
        tmp = msgTemplate.getPosAmount() > 0 ? matcher.group(msgTemplate.getPosAmount()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            if (msgTemplate.isAmountNegative()) {
                value *= -1;
            }
            dbTxn.setAmount(value);
        }
        // The signed amount from this template is fixed here. The transfer threshold test below
        // uses it even if a later step changes the transaction's amount.
        final double amount = value;

        String bankName = null;
        // A fixed bank name on the template wins. The captured group is used only when the
        // template has none and a position is set.
        tmp = msgTemplate.getBankName() == null && msgTemplate.getPosBankName() > 0 ?
            matcher.group(msgTemplate.getPosBankName()) : msgTemplate.getBankName();
        if (tmp != null) {
            bankName = tmp.trim();
            dbTxn.setBankName(bankName);
            dbTxn.setAccountName(bankName);
        }

        // Same rule as for the bank name: a fixed account type wins over the captured one.
        tmp = msgTemplate.getAccountType() == null && msgTemplate.getPosAccountType() > 0 ?
            matcher.group(msgTemplate.getPosAccountType()) : msgTemplate.getAccountType();
        if (tmp != null) {
            dbTxn.setAccountType(tmp.trim());
        }

        // Reduces the captured account number to "x" followed by four characters, after
        // Utils.cleanAccountIdString runs and every x or X is removed. The four characters are its
        // last four digits, left-padded with "x". For example, a cleaned "XXXX1234" gives "x1234",
        // and "56" gives "xxx56".
        tmp = msgTemplate.getPosAccountId() > 0 ? matcher.group(msgTemplate.getPosAccountId()) : null;
        if (tmp != null) {
            tmp = Utils.cleanAccountIdString(tmp);
            tmp = tmp.replaceAll("[xX]+", "");
            // Keeps only the last four characters. For example, "9876543210" becomes "3210".
            tmp = tmp.length() > 4 ? tmp.substring(tmp.length() - 4) : tmp;
            while (tmp.length() < 4) {
                tmp = "x" + tmp;
            }
            tmp = "x" + tmp;
            // The bank code, upper-cased, becomes the prefix when one is known, for example
            // "CODE-x1234". Otherwise the prefix is the transaction's bank name with everything
            // except letters removed.
            Bank bank = this.banksByName.get(bankName);
            String accountId = (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) ?
                (bank.getBankCode().toUpperCase() + "-" + tmp) :
                (dbTxn.getBankName().toUpperCase().replaceAll("[^a-zA-Z]+", "") + "-" + tmp);
            dbTxn.setAccountId(accountId);
        }

        tmp = msgTemplate.getPosSenderName() > 0 ? matcher.group(msgTemplate.getPosSenderName()) : null;
        // Names that are already set survive a re-apply through applyTemplate.
        if (!preserveOldValues && tmp != null) {
            dbTxn.setSenderName(tmp.trim());
        }

        tmp = msgTemplate.getPosSenderBankName() > 0 ? matcher.group(msgTemplate.getPosSenderBankName()) : null;
        if (tmp != null) {
            dbTxn.setSenderBankName(tmp.trim());
        }

        tmp = msgTemplate.getPosSenderAccountType() > 0 ? matcher.group(msgTemplate.getPosSenderAccountType()) : null;
        if (tmp != null) {
            dbTxn.setSenderAccountType(tmp.trim());
        }

        tmp = msgTemplate.getPosSenderAccountId() > 0 ? matcher.group(msgTemplate.getPosSenderAccountId()) : null;
        if (tmp != null) {
            // sanitizeName strips punctuation first, then every x or X is removed.
            tmp = sanitizeName(tmp).replaceAll("[xX]+", "");
            dbTxn.setSenderAccountId(tmp);
        }

        tmp = msgTemplate.getPosReceiverName() > 0 ? matcher.group(msgTemplate.getPosReceiverName()) : null;
        if (!preserveOldValues && tmp != null) {
            dbTxn.setReceiverName(tmp.trim());
        }

        tmp = msgTemplate.getPosReceiverBankName() > 0 ? matcher.group(msgTemplate.getPosReceiverBankName()) : null;
        if (tmp != null) {
            dbTxn.setReceiverBankName(tmp.trim());
        }

        tmp = msgTemplate.getPosReceiverAccountType() > 0 ? matcher.group(msgTemplate.getPosReceiverAccountType()) : null;
        if (tmp != null) {
            dbTxn.setReceiverAccountType(tmp.trim());
        }

        tmp = msgTemplate.getPosReceiverAccountId() > 0 ? matcher.group(msgTemplate.getPosReceiverAccountId()) : null;
        if (tmp != null) {
            tmp = sanitizeName(tmp).replaceAll("[xX]+", "");
            dbTxn.setReceiverAccountId(tmp);
        }

        // A fixed merchant name on the template is preferred. Blank or "unknown" falls back to the
        // captured merchant group.
        String vendor = msgTemplate.getMerchantName();
        if (vendor != null) {
            vendor = vendor.trim();
        }
        // Both the fixed name and the captured name are passed through sanitizeName. The result is
        // also the key for the category and merchant lookups below.
        if (vendor == null || vendor.length() == 0 || vendor.equalsIgnoreCase("unknown")) {
            vendor = msgTemplate.getPosMerchant() > 0 ? matcher.group(msgTemplate.getPosMerchant()) : null;
        }
        if (vendor != null) {
            vendor = sanitizeName(vendor);
            dbTxn.setVendor(vendor);
        }

        // Drops characters that are not letters, digits or spaces. Values longer than four
        // characters then lose their leading zeros and are padded back to at least four digits.
        // For example, "000123456" gives "123456", "00012" gives "0012", and "0012" stays "0012".
        tmp = msgTemplate.getPosMerchantAccountId() > 0 ? matcher.group(msgTemplate.getPosMerchantAccountId()) : null;
        if (tmp != null) {
            tmp = tmp.trim().replaceAll("[^a-zA-Z0-9 ]+", "");
            if (tmp.length() > 4) {
                tmp = tmp.replaceAll("^0+", "");
                for (; tmp.length() < 4; tmp = "0" + tmp) {
                    ;
                }
            }
            dbTxn.setMerchantAccountId(tmp);
        }

        String txnType = null;
        // Unlike the bank name and the account type, here a captured group wins over the
        // template's fixed transaction type. The resulting local value drives the cash-withdrawal
        // handling further down.
        tmp = msgTemplate.getPosTxnType() > 0 ? matcher.group(msgTemplate.getPosTxnType()) : null;
        if (tmp == null) {
            tmp = msgTemplate.getTxnType();
        }
        if (tmp != null) {
            txnType = tmp;
            dbTxn.setTxnType(txnType);
        }

        Date d = null;
        // A date that cannot be parsed falls back to the SMS receive time. Later dates such as the
        // bill date and the due date are parsed relative to this resolved date.
        tmp = msgTemplate.getPosDate() > 0 ? matcher.group(msgTemplate.getPosDate()) : null;
        if (tmp != null) {
            d = DateUtils.parseTransactionDate(msgTemplate, tmp.trim(), msgTemplate.getDateFormat(), dbTxn.getDate(), 30);
        }
        // When both the parsed date and the SMS date are null, txnDate keeps its old value, and
        // the msgId line below relies on it being set.
        if (d == null) {
            d = dbTxn.getDate();
        }
        if (d != null) {
            dbTxn.setTxnDate(d);
        }

        // The id is rebuilt after txnDate is known, so re-parsing a stored transaction with a
        // different date or address changes its msgId.
        final int msgHashCode = dbTxn.getMsg().hashCode();
        final String msgId = dbTxn.getAddress() + "-" + msgHashCode + "-" + dbTxn.getTxnDate().getTime();
        // A row that is already stored (id above 0) and whose id changed has its old msgId queued
        // under "txns_marked_for_delete", so the outdated record can be removed.
        if (dbTxn.getId() > 0 && !msgId.equalsIgnoreCase(dbTxn.getMsgId())) {
            Utils.markForDelete(this.context, "txns_marked_for_delete", dbTxn.getMsgId());
        }
        dbTxn.setMsgId(msgId);

        // The balance may be negated by a template flag. The outstanding and limit amounts below
        // are never negated.
        tmp = msgTemplate.getPosBalance() > 0 ? matcher.group(msgTemplate.getPosBalance()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            if (msgTemplate.isBalanceNegative()) {
                value *= -1;
            }
            dbTxn.setBalance(value);
        }

        tmp = msgTemplate.getPosOutstanding() > 0 ? matcher.group(msgTemplate.getPosOutstanding()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setOutstanding(value);
        }

        tmp = msgTemplate.getPosAvailableLimit() > 0 ? matcher.group(msgTemplate.getPosAvailableLimit()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setAvailableLimit(value);
        }

        tmp = msgTemplate.getPosCreditLimit() > 0 ? matcher.group(msgTemplate.getPosCreditLimit()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setCreditLimit(value);
        }

        tmp = msgTemplate.getPosCity() > 0 ? matcher.group(msgTemplate.getPosCity()) : null;
        if (tmp != null) {
            dbTxn.setCity(tmp);
        }

        tmp = msgTemplate.getPosLocation() > 0 ? matcher.group(msgTemplate.getPosLocation()) : null;
        if (tmp != null) {
            dbTxn.setLocation(tmp);
        }

        tmp = msgTemplate.getPosBillId() > 0 ? matcher.group(msgTemplate.getPosBillId()) : null;
        if (tmp != null) {
            dbTxn.setBillId(tmp);
        }

        // The bill date and the due date are parsed relative to the resolved transaction date d,
        // with different last arguments (30 and 180).
        tmp = msgTemplate.getPosBillDate() > 0 ? matcher.group(msgTemplate.getPosBillDate()) : null;
        if (tmp != null) {
            dbTxn.setBillDate(DateUtils.parseTransactionDate(msgTemplate, tmp.trim(), msgTemplate.getDateFormat(), d, 30));
        }

        tmp = msgTemplate.getPosBillPeriod() > 0 ? matcher.group(msgTemplate.getPosBillPeriod()) : null;
        if (tmp != null) {
            dbTxn.setBillPeriod(tmp);
        }

        tmp = msgTemplate.getPosDueDate() > 0 ? matcher.group(msgTemplate.getPosDueDate()) : null;
        if (tmp != null) {
            dbTxn.setDueDate(DateUtils.parseTransactionDate(msgTemplate, tmp.trim(), msgTemplate.getDateFormat(), d, 180));
        }

        tmp = msgTemplate.getPosMinAmountDue() > 0 ? matcher.group(msgTemplate.getPosMinAmountDue()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setMinAmountDue(value);
        }

        tmp = msgTemplate.getPosTotAmountDue() > 0 ? matcher.group(msgTemplate.getPosTotAmountDue()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setTotAmountDue(value);
        }

        tmp = msgTemplate.getPosAmountPaid() > 0 ? matcher.group(msgTemplate.getPosAmountPaid()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setAmountPaid(value);
        }

        tmp = msgTemplate.getPosOrderId() > 0 ? matcher.group(msgTemplate.getPosOrderId()) : null;
        if (tmp != null) {
            dbTxn.setOrderId(tmp);
        }

        tmp = msgTemplate.getPosShipDate() > 0 ? matcher.group(msgTemplate.getPosShipDate()) : null;
        if (tmp != null) {
            dbTxn.setShipDate(DateUtils.parseTransactionDate(msgTemplate, tmp, msgTemplate.getDateFormat(), d, 180));
        }

        tmp = msgTemplate.getPosDeliveryDate() > 0 ? matcher.group(msgTemplate.getPosDeliveryDate()) : null;
        if (tmp != null) {
            dbTxn.setDeliveryDate(DateUtils.parseTransactionDate(msgTemplate, tmp, msgTemplate.getDateFormat(), d, 180));
        }

        tmp = msgTemplate.getPosOfferType() > 0 ? matcher.group(msgTemplate.getPosOfferType()) : null;
        if (tmp != null) {
            dbTxn.setOfferType(tmp);
        }

        tmp = msgTemplate.getPosOfferAmount() > 0 ? matcher.group(msgTemplate.getPosOfferAmount()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setOfferAmount(value);
        }

        tmp = msgTemplate.getPosMinPurchaseAmount() > 0 ? matcher.group(msgTemplate.getPosMinPurchaseAmount()) : null;
        if (tmp != null) {
            value = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setMinPurchaseAmount(value);
        }

        tmp = msgTemplate.getPosOtherOfferConstraints() > 0 ? matcher.group(msgTemplate.getPosOtherOfferConstraints()) : null;
        if (tmp != null) {
            dbTxn.setOtherOfferConstraints(tmp);
        }

        tmp = msgTemplate.getPosExpiryDate() > 0 ? matcher.group(msgTemplate.getPosExpiryDate()) : null;
        if (tmp != null) {
            dbTxn.setExpiryDate(DateUtils.parseTransactionDate(msgTemplate, tmp, msgTemplate.getDateFormat(), d, 180));
        }

        tmp = msgTemplate.getPosNotificationType() > 0 ? matcher.group(msgTemplate.getPosNotificationType()) : null;
        if (tmp != null) {
            dbTxn.setNotificationType(tmp);
        }

        // The transaction note is protected when values are preserved, as the names are.
        tmp = msgTemplate.getPosTxnNote() > 0 ? matcher.group(msgTemplate.getPosTxnNote()) : null;
        if (!preserveOldValues && tmp != null) {
            dbTxn.setTxnNote(tmp);
        }

        // look for gps location details
        if (dbTxn.getLatitude() == 0 && dbTxn.getLongitude() == 0) {
            // Coordinates are filled only when both are still 0 and the earliest stored location
            // lies before the transaction day. The best-matching location for the transaction time
            // is taken.
            if (DateUtils.isBeforeDay(this.earliestLocationDate, dbTxn.getTxnDate())) {
                UserLocation location = this.locationDao.getBestMatchLocation(dbTxn.getTxnDate());
                if (location != null) {
                    dbTxn.setLatitude(location.getLatitude());
                    dbTxn.setLongitude(location.getLongitude());
                }
            }
        }

        String catId = null;
        String merchantName = null;
        String catName = null;
        MerchantCategory categoryByRegex = null;
        // A regex category match on the vendor comes first and can supply both the merchant name
        // and the category. The merchant-identifier match below only fills what is still empty or
        // "unknown".
        categoryByRegex = this.merchantCategoryDao.getBestMatchByVendor(vendor);
        if (categoryByRegex != null) {
            merchantName = categoryByRegex.getMerchantName();
            catId = categoryByRegex.getCategoryId();
            catName = DataCache.getInstance(this.context).getCategoryName(catId);
        }

        // look for a merchant match
        Merchant merchant = null;
        MerchantIdentifier merchantIdentifier = null;
        // The vendor string is the lookup key for an exact merchant identifier. A known merchant
        // also supplies the subcategory and merchant id.
        if (vendor != null) {
            merchantIdentifier = this.merchantIdentifierDao.getByIdentifier(vendor);
        }
        if (merchantIdentifier != null) {
            merchant = this.merchantDao.getMerchantById(merchantIdentifier.getMerchantId());
        }
        if (merchant != null) {
            dbTxn.setSubCategoryId(merchant.getSubCategoryId());
            dbTxn.setMerchantId(merchant.getMerchantId());

            // StringUtils.isEmptyOrUnknown treats both blank values and "unknown" as missing, so
            // only gaps left by the regex match are filled.
            if (StringUtils.isEmptyOrUnknown(merchantName)) {
                merchantName = merchant.getName();
            }
            if (StringUtils.isEmptyOrUnknown(catName)) {
                catId = merchant.getCategoryId();
                catName = catId != null ? DataCache.getInstance(this.context).getCategoryName(catId) : catName;
            }
        } else if (!StringUtils.isEmptyOrUnknown(vendor) &&
            StringUtils.isEmptyOrUnknown(merchantName)) {
            merchantName = vendor;
        }

        // for some payment types, if the category is unknown, set them to something meaningful
        if (StringUtils.isEmptyOrUnknown(catName)) {
            // With no category yet, the listed bank-style payment types map to an expense
            // category. EMI installments use "emi", and the others use the lower-cased display
            // form of their payment type. Every other payment type falls back to the "unknown"
            // expense category.
            if ("netbanking".equalsIgnoreCase(dbTxn.getPaymentType()) ||
                "cheque".equalsIgnoreCase(dbTxn.getPaymentType()) ||
                "imps".equalsIgnoreCase(dbTxn.getPaymentType()) ||
                "credit-card".equalsIgnoreCase(dbTxn.getPaymentType()) ||
                "debit-card".equalsIgnoreCase(dbTxn.getPaymentType()) ||
                "online-transfer".equalsIgnoreCase(dbTxn.getPaymentType())) {
                if ("emi-installment".equalsIgnoreCase(dbTxn.getTxnType())) {
                    final Map<String, ?> map = DataCache.getInstance(this.context).getCategoryMapByType("expense");
                    Category cat = (Category) map.get("emi");
                    if (cat != null) {
                        catId = cat.getCategoryId();
                    }
                } else {
                    final Map<String, ?> map = DataCache.getInstance(this.context).getCategoryMapByType("expense");
                    String catKey = Utils.getDisplayStr(dbTxn.getPaymentType(), "online-transfer").toLowerCase();
                    Category cat = (Category) map.get(catKey);
                    if (cat != null) {
                        catId = cat.getCategoryId();
                    }
                }
            } else {
                // Unlike the lookups above, this one has no cast, because the result of
                // getCategoryMapByType is used directly.
                Category cat = DataCache.getInstance(this.context).getCategoryMapByType("expense").get("unknown");
                if (cat != null) {
                    catId = cat.getCategoryId();
                }
            }
        }

        // When values are preserved, neither the derived category nor the merchant name is
        // applied, but the subcategory and merchant id above are still written.
        if (!preserveOldValues) {
            dbTxn.setCategoryId(catId);
            dbTxn.setMerchantName(merchantName);
        }

        // Large expenses are treated as transfers. For example, with a threshold of 200000, an
        // expense of 250000 becomes "transfer-out". A negative template amount never crosses the
        // threshold.
        if (amount > this.transferThreshold && "expense".equalsIgnoreCase(dbTxn.getMsgSubType())) {
            dbTxn.setMsgSubType("transfer-out");
        }
        // An income refund reversal is turned into an expense and its stored amount is negated. A
        // captured amount of 500 therefore becomes -500.
        if ("income".equalsIgnoreCase(dbTxn.getMsgSubType()) && "refund-reversal".equalsIgnoreCase(dbTxn.getTxnType())) {
            dbTxn.setMsgType("debit-transaction");
            dbTxn.setMsgSubType("expense");
            dbTxn.setAmount(dbTxn.getAmount() * -1);
        }

        // find or create the account for this txn
        this.updateAccount(dbTxn);

        // The shared cash account has the fixed id "cash". It comes from the in-memory map, then
        // the database, and is created only as a last resort. The new account is not stored here;
        // it is saved later with the other accounts.
        UserAccount account2 = null;
        // if the txn is an ATM withdrawal, then create/update a cash account
        if ("cash-withdrawal".equalsIgnoreCase(txnType) ||
            "cash-withdrawal-reversal".equalsIgnoreCase(txnType)) {
            // This test uses the local txnType resolved above, not the transaction's type after
            // the refund handling.
            account2 = this.accountsById.get("cash");
            if (account2 == null) {
                account2 = accountDao.queryForId("cash");
            }
            if (account2 == null) {
                account2 = new UserAccount();
                account2.setId("cash");
                account2.setType("cash");
                account2.setBankName("Cash Spend");
                account2.setUserId(this.user.getId());
                account2.setName("cash");
            }
            this.accountsById.put(account2.getId(), account2);

            // use the cash withdrawal category if present
            final Map<String, ?> map = DataCache.getInstance(this.context).getCategoryMapByType("expense");
            String catKey = "Cash Withdrawal".toLowerCase();
            Category cat = (Category) map.get(catKey);
            if (cat != null) {
                dbTxn.setCategoryId(cat.getCategoryId());
            }

            // A debit withdrawal records the cash account as the receiver. The credit branch
            // treats the message as a reversal: it names cash as the sender and then flips the
            // transaction into a "cash-withdrawal" debit with a negated amount.
            if ("debit-transaction".equalsIgnoreCase(dbTxn.getMsgType())) {
                dbTxn.setReceiverAccountId(account2.getId());
                dbTxn.setReceiverAccountType(account2.getType());
                dbTxn.setReceiverName(account2.getName());
                dbTxn.setMerchantName("ATM Withdrawal");
            } else if ("credit-transaction".equalsIgnoreCase(dbTxn.getMsgType())) {
                dbTxn.setSenderAccountId(account2.getId());
                dbTxn.setSenderAccountType(account2.getType());
                dbTxn.setSenderName(account2.getName());
                dbTxn.setMerchantName("ATM Reversal");

                // "reverse" the transaction
                dbTxn.setMsgType("debit-transaction");
                dbTxn.setMsgSubType("transfer-out");
                dbTxn.setTxnType("cash-withdrawal");
                dbTxn.setAmount(-1 * dbTxn.getAmount());
            }
        }

        // record the template used
        dbTxn.setMsgTemplateId(msgTemplate.getId());
        // Marks the transaction as parsed on the device and records which template produced it.
        dbTxn.setProcessedAt("client");

        // let split templates do their job
        if (msgTemplate.isSplittable()) {
            // The split pattern is compiled on every call, without DOTALL and outside the cache.
            // If it is invalid, fillTransaction returns quietly after all the main fields have
            // been set.
            Pattern pattern = null;
            try {
                pattern = Pattern.compile(msgTemplate.getSplitPattern(), Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                return;
            }
            final Matcher matcher2 = pattern.matcher(dbTxn.getMsg());
            // Each find() occurrence updates the transaction's account id and balance and then
            // calls updateAccount, so every segment refreshes its own account. The transaction
            // keeps the values from the last segment.
            while (matcher2.find()) {
                fillSplitTransaction(dbTxn, msgTemplate, matcher2);
            }
        }
    }

    /**
     * Finds or creates the UserAccount for dbTxn's bank and account, writes the account id and
     * system label back onto the transaction, and copies any reported balance, limit or
     * outstanding into the account when the transaction is newer. The account's type may also be
     * upgraded. Nothing happens unless there is a bank name and either an account id or a type can
     * be derived.
     */
    private void updateAccount(final UserTransaction dbTxn) throws SQLException {
        // populate the accounts map
        if (this.accountsById.isEmpty() && !this.accountsLoaded) {
            // Loads every stored account except those of type "user" into the map, once per
            // instance.
            this.accountsLoaded = true;
            List<UserAccount> existingAccounts = this.accountDao.queryForAll();
            for (UserAccount account : existingAccounts) {
                if ("user".equalsIgnoreCase(account.getType())) {
                    continue;
                }
                this.accountsById.put(account.getId(), account);
            }
        }

        // When the transaction's bank name is known, the canonical name from the Bank entry is
        // used, so account matching does not depend on how the SMS spells the bank.
        Bank bank = null;
        if (dbTxn.getBankName() != null) {
            bank = this.banksByName.get(dbTxn.getBankName());
        }

        String accountId = dbTxn.getAccountId();
        String accountType = dbTxn.getAccountType();
        String bankName = bank != null ? bank.getName() : dbTxn.getBankName();
        UserAccount account = null;
        // A missing or "unknown" account type is derived from the payment type. Card payments give
        // the card type, and netbanking, online-transfer, imps and cheque give "bank". Any other
        // payment type leaves the type null.
        if (StringUtils.isEmptyOrUnknown(accountType)) {
            // try getting account type from payment type
            String payType = dbTxn.getPaymentType();
            if ("credit-card".equalsIgnoreCase(payType)) {
                accountType = "credit-card";
            } else if ("debit-card".equalsIgnoreCase(payType)) {
                accountType = "debit-card";
            } else if ("netbanking".equalsIgnoreCase(payType) ||
                "online-transfer".equalsIgnoreCase(payType) ||
                "imps".equalsIgnoreCase(payType) ||
                "cheque".equalsIgnoreCase(payType)) {
                accountType = "bank";
            } else {
                accountType = null;
            }
        }
        // Either an account id or a type must exist, together with a non-empty bank name.
        // Otherwise no account is matched and the transaction is left unchanged.
        if ((accountId != null || accountType != null) && bankName != null && bankName.length() > 0) {
            dbTxn.setAccountType(accountType);

            // check if the accounts match
            if (accountId == null) {
                // Without an account id, an account is matched only if exactly one account in the
                // map has this bank and type. For example, two credit cards at the same bank give
                // a count of 2, and no account is chosen.
                int unmatchedCount = 0;
                for (UserAccount userAccount : this.accountsById.values()) {
                    String bankName2 = userAccount.getBankName();
                    String accountType2 = userAccount.getType();
                    if (bankName.equalsIgnoreCase(bankName2) &&
                        accountType2 != null && accountType2.equalsIgnoreCase(accountType)) {
                        if (account == null) {
                            account = userAccount;
                            unmatchedCount++;
                        } else {
                            // there are multiple matches for this account type
                            unmatchedCount++;
                            account = null;
                        }
                    }
                }
                if (unmatchedCount != 1) {
                    account = null;
                }
            } else {
                // With an id, an exact key match comes first. Next comes any account at the same
                // bank whose id ends in the same last three characters, for example "CODE-x1234"
                // and "CODE-xx234". If neither exists, a new account is created.
                account = this.accountsById.get(accountId);

                // match last 3 digits
                if (account == null) {
                    for (UserAccount userAccount : this.accountsById.values()) {
                        String bankName2 = userAccount.getBankName();
                        String accountType2 = userAccount.getType();
                        if (bankName.equalsIgnoreCase(bankName2) &&
                            userAccount.getId().substring(userAccount.getId().length() - 3).equalsIgnoreCase(accountId.substring(accountId.length() - 3))) {
                            account = userAccount;
                            break;
                        }
                    }
                }

                // New accounts default the type and bank name to "Unknown" and are named after the
                // bank. They link to the Bank entry when one was found.
                if (account == null) {
                    account = new UserAccount();
                    account.setId(accountId);
                    account.setType(accountType != null ? accountType : "Unknown");
                    account.setBankName(bankName != null ? bankName : "Unknown");
                    account.setUserId(this.user.getId());
                    account.setName(account.getBankName());
                    if (bank != null) {
                        account.setBankId(bank.getId());
                    }
                }
            }

            // The found or new account goes back into the map, and that map is what
            // saveTransactions and runProcessing persist.
            if (account != null) {
                this.accountsById.put(account.getId(), account);

                dbTxn.setAccountId(account.getId());
                dbTxn.setSystemLabel(account.getSystemLabel());

                // Balances are copied only when the transaction reports one of the four figures
                // and is newer than the account's current snapshot, according to
                // DateUtils.isAfterDay, or when the account has no snapshot yet.
                if (dbTxn.getBalance() != 0 || dbTxn.getAvailableLimit() != 0 ||
                    dbTxn.getCreditLimit() != 0 ||
                    dbTxn.getOutstanding() != 0) {
                    if (account.getDateCurrentUpdated() == null ||
                        DateUtils.isAfterDay(dbTxn.getTxnDate(), account.getDateCurrentUpdated())) {
                        // For credit cards, the balance is the negated outstanding amount. When
                        // both the available limit and the credit limit are known, the balance is
                        // available minus limit instead. For example, 30000 available out of
                        // 100000 gives a balance of -70000 and, if none was set, an outstanding
                        // amount of 70000.
                        if ("credit-card".equalsIgnoreCase(account.getType())) {
                            if (dbTxn.getOutstanding() != 0) {
                                account.setCurrentOutstanding(dbTxn.getOutstanding());
                                account.setCurrentBalance(-1 * dbTxn.getOutstanding());
                                account.setLastReportedBalance(-1 * dbTxn.getOutstanding());
                            }
                            if (dbTxn.getAvailableLimit() != 0) {
                                account.setCurrentAvailable(dbTxn.getAvailableLimit());
                            }
                            if (dbTxn.getCreditLimit() != 0) {
                                account.setCurrentTotalLimit(dbTxn.getCreditLimit());
                            }
                            if (dbTxn.getAvailableLimit() != 0 && dbTxn.getCreditLimit() != 0) {
                                account.setCurrentBalance(dbTxn.getAvailableLimit() - dbTxn.getCreditLimit());
                                account.setLastReportedBalance(dbTxn.getAvailableLimit() - dbTxn.getCreditLimit());

                                // since we have available limit, make best guess at outstanding amount
                                if (account.getCurrentOutstanding() == 0) {
                                    account.setCurrentOutstanding(-1 * account.getCurrentBalance());
                                }
                            }

                            // Fills a missing limit from available plus outstanding. For example,
                            // 80000 available and 20000 outstanding give 100000.
                            if (account.getCurrentTotalLimit() == 0 &&
                                account.getCurrentOutstanding() != 0 && account.getCurrentAvailable() != 0) {
                                account.setCurrentTotalLimit(account.getCurrentAvailable() + account.getCurrentOutstanding());
                            }
                            // Fills a missing available amount from limit minus outstanding. For
                            // example, 100000 minus 20000 gives 80000.
                            if (account.getCurrentAvailable() == 0 &&
                                account.getCurrentOutstanding() != 0 && account.getCurrentTotalLimit() != 0) {
                                account.setCurrentAvailable(account.getCurrentTotalLimit() - account.getCurrentOutstanding());
                            }
                        } else {
                            // bank account
                            if (dbTxn.getBalance() != 0) {
                                // Non-card accounts take a reported balance directly. A zero
                                // balance leaves the balance unchanged, even when other figures
                                // triggered this block.
                                account.setCurrentBalance(dbTxn.getBalance());
                                account.setLastReportedBalance(dbTxn.getBalance());

                                UserAccount account2 = null;

                                // update the parent account too
                                if (account.getParentAccountId() != null) {
                                    // A linked parent account receives the same balance and dates
                                    // and has its adjustments cleared.
                                    account2 = this.accountsById.get(account.getParentAccountId());
                                }
                                if (account2 != null) {
                                    account2.setCurrentBalance(dbTxn.getBalance());
                                    account2.setLastReportedBalance(dbTxn.getBalance());
                                    account2.setDateCurrentUpdated(dbTxn.getTxnDate());
                                    account2.setDateLastReported(dbTxn.getTxnDate());
                                    account2.setAdjustedDebit(0);
                                    account2.setAdjustedCredit(0);
                                }

                                // Resets the stored "OK pressed" time for the bank account that
                                // received the balance: the account itself when it is a bank
                                // account, otherwise its parent when the parent is one.
                                if ("bank".equalsIgnoreCase(account.getType())) {
                                    Utils.putLong(context, "SBC_" + account.getId() + "_OK_PRESSED", 0);
                                } else if (account2 != null && "bank".equalsIgnoreCase(account2.getType())) {
                                    Utils.putLong(context, "SBC_" + account2.getId() + "_OK_PRESSED", 0);
                                }
                            }
                        }
                        // Any adjustments are cleared for every account type, because the reported
                        // figures replace them as the new baseline.
                        account.setAdjustedDebit(0);
                        account.setAdjustedCredit(0);
                        account.setDateLastReported(dbTxn.getTxnDate());
                        account.setDateCurrentUpdated(dbTxn.getTxnDate());
                    }
                    // The starting balance moves to the earliest transaction that reports figures.
                    // Credit-card accounts never get one.
                    if (account.getDateStartingUpdated() == null ||
                        DateUtils.isAfterDay(account.getDateStartingUpdated(), dbTxn.getTxnDate())) {
                        if (!"credit-card".equalsIgnoreCase(account.getType())) {
                            account.setStartingBalance(dbTxn.getBalance());
                            account.setDateStartingUpdated(dbTxn.getTxnDate());
                        }
                    }
                }

                // A known type can fill an empty or "unknown" type on the account. An existing
                // "bank" account can become "debit-card", and for one named bank a "debit-card"
                // account can become "bank". Other existing types are left alone.
                if (accountType != null && accountType.length() > 0 && !accountType.equalsIgnoreCase("unknown")) {
                    String existingType = account.getType();
                    if (existingType == null || existingType.length() == 0 || existingType.equalsIgnoreCase("unknown")) {
                        account.setType(accountType);
                    }
                    // ICICI specific case: a debit card account becomes a bank account
                    if ("icici".equalsIgnoreCase(account.getBankName()) &&
                        "debit-card".equalsIgnoreCase(existingType) &&
                        "bank".equalsIgnoreCase(accountType)) {
                        account.setType(accountType);
                    }
                    if ("bank".equalsIgnoreCase(existingType) &&
                        "debit-card".equalsIgnoreCase(accountType)) {
                        account.setType(accountType);
                    }
                }
            }
        }
    }

    /**
     * Handles one split-pattern occurrence. It builds the account id in the same "x"-plus-four
     * format as fillTransaction, takes the segment balance and re-runs updateAccount, so each
     * segment updates its own account.
     */
    private void fillSplitTransaction(UserTransaction dbTxn, MsgTemplate msgTemplate, Matcher matcher2) throws SQLException {
        String tmp;
        tmp = msgTemplate.getPosSplitAccountId() > 0 ? matcher2.group(msgTemplate.getPosSplitAccountId()) : null;
        if (tmp != null) {
            tmp = Utils.cleanAccountIdString(tmp);
            tmp = tmp.replaceAll("[xX]+", "");
            tmp = tmp.length() > 4 ? tmp.substring(tmp.length() - 4) : tmp;
            while (tmp.length() < 4) {
                tmp = "x" + tmp;
            }
            tmp = "x" + tmp;
            // The bank is looked up by the transaction's bank name, which fillTransaction has
            // already resolved.
            Bank bank = this.banksByName.get(dbTxn.getBankName());
            String accountId = (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) ?
                (bank.getBankCode().toUpperCase() + "-" + tmp) :
                (dbTxn.getBankName().toUpperCase().replaceAll("[^a-zA-Z]+", "") + "-" + tmp);
            dbTxn.setAccountId(accountId);
        }

        tmp = msgTemplate.getPosSplitBalance() > 0 ? matcher2.group(msgTemplate.getPosSplitBalance()) : null;
        if (tmp != null) {
            double v = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
            dbTxn.setBalance(v);
        }

        this.updateAccount(dbTxn);
    }

    /**
     * Re-runs the stored template on the message and returns the raw captured amount. The
     * template's negative flag is not applied. It returns 0 when the template is missing, its
     * pattern fails, the message does not match or the text cannot be parsed.
     */
    public final double getAmountFromMsg(UserTransaction userTransaction) throws SQLException {
        double amount = 0;

        String templateId = userTransaction.getMsgTemplateId();
        final MsgTemplate msgTemplate = this.templateDao.queryForId(templateId);
        if (msgTemplate != null) {
            Pattern pattern = null;
            try {
                pattern = this.getPattern(msgTemplate);
            } catch (Exception e) {
                return amount;
            }
            final Matcher matcher = pattern.matcher(userTransaction.getMsg());
            if (matcher.matches()) {
                String tmp = msgTemplate.getPosAmount() > 0 ? matcher.group(msgTemplate.getPosAmount()) : null;
                if (tmp != null) {
                    amount = parseAmount(tmp.replaceAll(",", "").replaceAll("\\.+$", ""));
                }
            }
        }

        return amount;
    }

    /**
     * Re-parses the date with the stored template, passing 0 as the last argument to
     * DateUtils.parseTransactionDate. It falls back to the SMS date when a match yields no date,
     * and returns null when the template is missing, its pattern fails or the message does not
     * match.
     */
    public final Date getDateFromMsg(UserTransaction userTransaction) throws SQLException {
        Date date = null;

        String templateId = userTransaction.getMsgTemplateId();
        final MsgTemplate msgTemplate = this.templateDao.queryForId(templateId);
        if (msgTemplate != null) {
            Pattern pattern = null;
            try {
                pattern = this.getPattern(msgTemplate);
            } catch (Exception e) {
                return date;
            }
            final Matcher matcher = pattern.matcher(userTransaction.getMsg());
            if (matcher.matches()) {
                String tmp = msgTemplate.getPosDate() > 0 ? matcher.group(msgTemplate.getPosDate()) : null;
                if (tmp != null) {
                    date = DateUtils.parseTransactionDate(msgTemplate, tmp, msgTemplate.getDateFormat(), userTransaction.getDate(), 0);
                }
                if (date == null) {
                    date = userTransaction.getDate();
                }
            }
        }

        return date;
    }

    /**
     * Returns 0 on any parse failure, including null input, so a bad amount is stored as 0 instead
     * of stopping the fill.
     */
    private static double parseAmount(String tmp) {
        double value = 0;
        try {
            value = Double.parseDouble(tmp);
        } catch (Exception e) {
            Log.e("TP", "error parsing double: " + e);
        }
        return value;
    }

    /**
     * Replaces each run of characters other than letters, digits, hyphens and spaces with one
     * space, collapses repeated spaces, and trims characters that are not letters or digits from
     * both ends. For example, "Shop*Mart.." becomes "Shop Mart".
     */
    private static String sanitizeName(String name) {
        name = name.replaceAll("[^-a-zA-Z0-9 ]+", " ");
        name = name.replaceAll("  +", " ");
        name = name.replaceAll("[^a-zA-Z0-9]+$", "");
        name = name.replaceAll("^[^a-zA-Z0-9]+", "");
        return name;
    }

    /**
     * Returns a copy, so persisting the accounts while iterating is unaffected by later changes to
     * the map.
     */
    public final List<UserAccount> getAccounts() {
        return this.accountsById != null ? new ArrayList<UserAccount>(this.accountsById.values()) : Collections.<UserAccount>emptyList();
    }

    /**
     * Reprocesses every unprocessed transaction and reports progress.
     */
    public final void processWithListener(ProgressListener listener) {
        runProcessing(null, listener);
    }

    /**
     * Reprocesses the unprocessed transactions selected by the given template ids, without
     * progress reporting.
     */
    public final void processPending(List<String> msgTemplateIds) {
        runProcessing(msgTemplateIds, null);
    }

    /**
     * Loads the stored transactions that still need processing, re-applies templates to each, and
     * updates the stored row when the transaction matched and was not ignored, or when processing
     * threw. Afterwards it persists template counts and all known accounts and clears the stored
     * address list. Any failure outside the per-transaction loop is only logged.
     */
    private void runProcessing(List<String> msgTemplateIds, ProgressListener listener) {
        int processed = 0;
        try {
            // The null or given template id list is passed straight to the DAO, which decides
            // which rows count as unprocessed.
            List<UserTransaction> dbTxns = transactionDao.getUnprocessedTransactions(msgTemplateIds);
            if (listener != null) {
                listener.onProgressUpdate(processed, dbTxns.size());
            }
            for (UserTransaction txn : dbTxns) {
                try {
                    // When more than one copy of this transaction exists, this copy is deleted
                    // instead of processed.
                    if (transactionDao.getDuplicateCount(txn) > 1) {
                        transactionDao.delete(txn);
                        continue;
                    }
                    // Unmatched and ignored transactions are not updated. Their in-memory changes,
                    // such as the new msgId, are discarded.
                    if (!applyMatchingTemplate(txn)) {
                        continue;
                    }
                    if (txn.isIgnoreMsg()) {
                        continue;
                    }
                } catch (Exception e) {
                    // a failed txn is still stamped and saved below
                } finally {
                    // Runs on every path, including continue, so progress reaches the total even
                    // for skipped or deleted rows.
                    if (listener != null) {
                        ++processed;
                        listener.onProgressUpdate(processed, dbTxns.size());
                    }
                }
                // The modification date is stamped just before the update.
                txn.setDateModified(new Date());
                transactionDao.update(txn);
            }
            // Counts are written before the accounts, both after the whole loop, so a failing row
            // does not stop either write.
            Utils.updateMsgTemplateCount("TP", connectionSource, this.usedTemplatesByAddress);
            List<UserAccount> accounts = this.getAccounts();
            for (UserAccount account : accounts) {
                accountDao.createOrUpdate(account);
            }
            // The stored address list is cleared only after a successful pass, because the catch
            // below skips this line.
            Utils.putString(context, "templates.addressList", "");
        } catch (Exception e) {
            Log.e("TP", "error processing unprocessed txns", e);
        }
    }
}
