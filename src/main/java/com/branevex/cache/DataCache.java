/*
 * Loads reference data from the database into in-memory lookup maps held by a process-wide
 * singleton: categories, billers and biller types, banks with their SMS templates, merchant names
 * and the span of transaction months. getInstance creates the singleton and calls reload, which
 * borrows a helper from BraneVexHelperManager, runs loadCaches and releases the helper in a
 * finally block. loadCaches fills fresh local collections and assigns them to the fields at the
 * end, installing fallback values when loading fails so getters keep returning usable defaults.
 * The getters hand out the live collections, while getContact reads contacts lazily through the
 * DAO obtained during the load.
 */
package com.branevex.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataCache {

    /**
     * Singleton instance of the cache.
     */
    static DataCache instance = null;

    /**
     * The dbhelper to read the cache
     */
    volatile DataHelper helper;

    /**
     * list of dates to be shown in the spinner
     */
    ArrayList<Date> dates;

    /**
     * category id -> category
     */
    DefaultValueMap<Category> categoriesById;

    /**
     * category type -> category
     */
    DefaultValueMap<java.util.List<Category>> categoriesByType;

    /**
     * category type -> (category name -> category)
     */
    DefaultValueMap<DefaultValueMap<Category>> categoriesByTypeAndName;

    /**
     * alias -> biller
     */
    Map<String, Biller> billersByAlias;

    /**
     * biller id -> biller
     */
    Map<String, Biller> billersById;

    /** 
     * biller type id -> biller type
     * */
    DefaultValueMap<BillerType> billerTypesById;

    /**
     * Stores the list of banks
     */
    Map<String, Bank> banksByName;

    /**
     * Stores the list of banks
     */
    Map<String, Bank> banksById;

    /**
     * Stores the list of merchants (names)
     */
    List<String> merchantNames;

    /**
     * category bucket -> category
     */
    DefaultValueMap<List<Category>> categoriesByBucket;

    /**
     * Biller types
     */
    List<BillerType> billerTypes;

    /**
     * Billers grouped under each positive biller type id listed in their bill type ids; a biller
     * listed under several types appears in several lists.
     */
    SparseArray<List<Biller>> billersByBillerType;

    /**
     * Contact cache
     */
    Map<String, Contact> contactCache;

    /**
     * Set during loadCaches and not cleared when the helper is released; getContact queries
     * through it.
     */
    ContactDao contactDao;

    /**
     * The default category. This avoids searching for category unknown every time from the 
     * parent map.
     */
    Category defaultCategory;

    /**
     * context that is used to read values from
     */
    Context context;

    /**
     * flag to set indicating if we are initialized
     */
    boolean initialized = false;

    /**
     * flag that gets set when the helper is available
     */
    volatile boolean helperCreated = false;

    /**
     * flag that gets set when the helper is destroyed
     */
    volatile boolean destroyed = false;

    /**
     * Constructor
     * @param newContext
     */
    private DataCache(Context newContext) {
        // Only the context from the first getInstance call is kept; it is used to fetch the
        // helper, to read the app version for loadBanks and to report load failures.
        this.context = newContext;
    }

    /**
     * Factory method. Loads the cache if it is not initialized yet
     * @param context
     * @return an instance of the cached data 
     */
    public synchronized static DataCache getInstance(Context context){
        return getInstance(context, false);
    }

    /**
     * Factory method. Load data from the db if the refresh flag is set to true or the cache is not initialized
     * @param context - passed to the constructor
     * @param forceRefresh - if this is set to true, the data will be reloaded from the db
     * @return an instance of the cached data 
     */
    public synchronized static DataCache getInstance(Context context, boolean forceRefresh){
        // A failed earlier load leaves initialized false, so the next call retries the whole load
        // even without forceRefresh; a context passed after the first call is ignored.
        if(instance == null || forceRefresh || !instance.isInitialized()){
            if(instance == null){
                instance = new DataCache(context);
            }
            instance.reload();
        }
        return instance;
    }

    /**
     * Forces a refresh of the data from the db.
     * */
    public synchronized final void refresh(){
        reload();
    }

    /**
     * Open a new helper to the DB, load the data and then release it.
     */
    private synchronized void reload(){
        // Cleared first so isInitialized reports false while the load runs, and stays false if
        // loadCaches does not reach its end.
        initialized = false; // this is being refreshed
        if(helper == null){
            // The helper field is nulled at the end of every reload, so each refresh fetches a new
            // helper here.
            helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
            Log.i("DataCache", "DataCache : got new helper " + helper + " from BraneVexHelperManager");
            // helperCreated and destroyed are only read by the diagnostic messages in loadCaches.
            helperCreated = true;
        }
        try {
            loadCaches();
        } finally {
            // Release sits in finally so the helper goes back to BraneVexHelperManager even when
            // loading throws.
            if(helper != null){
                BraneVexHelperManager.releaseHelper();
                Log.i("DataCache", "DataCache: helper " + helper + " was released, set to null");
                helper = null;
            }
            destroyed = true;
        }
    }


    /**
     * Builds every lookup structure in local variables and assigns them to the fields only in the
     * finally block, so getters keep returning the previous collections until then. The fields are
     * assigned one after another, not as a unit. defaultCategory and contactDao are written
     * directly during the load instead.
     */
    private synchronized void loadCaches() {
        Map<String, Bank> banksByName = new CaseInsensitiveMap<Bank>();
        Map<String, Bank> banksById = new CaseInsensitiveMap<Bank>();
        ArrayList<Date> dates = new ArrayList<Date>();
        // The maps start with a null default so that, while they are being built, a missing key
        // reads as null and the create-if-absent steps work; the real defaults are set only after
        // the category loop.
        DefaultValueMap<Category> categoriesById = new DefaultValueMap<Category>(null);
        DefaultValueMap<java.util.List<Category>> categoriesByType = new DefaultValueMap<java.util.List<Category>>(null);
        DefaultValueMap<DefaultValueMap<Category>> categoriesByTypeAndName = new DefaultValueMap<DefaultValueMap<Category>>(null);
        List<String> merchantNames = new ArrayList<String>();
        DefaultValueMap<List<Category>> categoriesByBucket = new DefaultValueMap<List<Category>>(null);

        List<BillerType> billerTypes = new ArrayList<BillerType>();
        DefaultValueMap<BillerType> billerTypesById = new DefaultValueMap<BillerType>(null);
        SparseArray<List<Biller>> billersByBillerType = new SparseArray<List<Biller>>();
        Map<String, Biller> billersByAlias = new CaseInsensitiveMap<Biller>();
        Map<String, Biller> billersById = new CaseInsensitiveMap<Biller>();
        // Stays null when the failure is neither a missing connection source nor an SQLException;
        // it is sent as the Cause of the failure event.
        String errorCause = null;
        try{
            if(helper == null) {
                if(!helperCreated) {
                    Log.e("DataCache", "A call has not been made to onCreate() yet so the helper is null");
                } else if(destroyed) {
                    Log.e("DataCache", "A call to onDestroy has already been made and the helper cannot be used after that point");
                } else {
                    Log.e("DataCache", "Helper is null for some unknown reason");
                }
            }
            ConnectionSource connectionSource = helper.getConnectionSource();
            if(connectionSource == null) {
                errorCause = "ConnectionSource";
                // Returning here still runs the finally block, which installs the fallbacks and
                // reports Cause ConnectionSource.
                return;
            }

            Category defaultCategoryTmp = null;

            contactDao = DaoFactory.getContactDao(connectionSource);
            for (Category category : DaoFactory.getCategoryDao(connectionSource).queryForAll()) {
                categoriesById.putIgnoreCase(category.getCategoryId(), category);
                // Lookups here must see null for missing keys; if the empty-list default were
                // already set, list.add would hit the immutable Collections.emptyList and throw.
                List<Category> list = categoriesByType.get(category.getType());
                if(list == null){
                    list = new ArrayList<Category>();
                    categoriesByType.putIgnoreCase(category.getType(), list);
                }
                list.add(category);
                DefaultValueMap<Category> map = categoriesByTypeAndName.get(category.getType());
                if(map == null){
                    map = new DefaultValueMap<Category>(null);
                    categoriesByTypeAndName.putIgnoreCase(category.getType(), map);
                }
                map.putIgnoreCase(category.getName(), category);
                // The category whose trimmed name matches unknown in any case becomes the
                // fallback; if several match, the last one returned by the query wins.
                if(category.getName().trim().equalsIgnoreCase("unknown")){
                    defaultCategory = category;
                    defaultCategoryTmp = category;
                }
                List<Category> categories = categoriesByBucket.get(category.getBucketName());
                if(categories==null){
                    categories = new ArrayList<Category>();
                    categoriesByBucket.putIgnoreCase(category.getBucketName(), categories);
                }
                categories.add(category);
            }
            // default to the unknown category
            if(defaultCategoryTmp != null){
                // Each per-type name map falls back to the unknown category, and the outer map
                // falls back to a fresh map doing the same, so getCategoryId on an unseen type or
                // name resolves to the unknown category's id.
                for (DefaultValueMap<Category> map : categoriesByTypeAndName.values()) {
                    map.defaultValue = defaultCategoryTmp;
                }
                categoriesByTypeAndName.defaultValue = new DefaultValueMap<Category>(defaultCategoryTmp);
                categoriesById.defaultValue = defaultCategoryTmp;
            }else{
                Log.e("DataCache", "no default category found, creating one");
            }
            // Set only after grouping, so unseen types return an empty list instead of null.
            categoriesByType.defaultValue = Collections.emptyList();
            for (List<Category> list : categoriesByType.values()) {
                if(list!=null && list.size()>1){
                    // The reversed comparator puts the highest user priority weight first: weights
                    // 1, 5, 3 end up as 5, 3, 1. A list of one entry needs no sort.
                    Collections.sort(list, Collections.reverseOrder(new CategoryUserOrderComparator(this)));
                }
            }
            categoriesByBucket.defaultValue = Collections.emptyList();
            //reverse order sort on priority order of categories in each bucket
            for (List<Category> list : categoriesByBucket.values()) {
                if(list!=null && list.size()>1){
                    Collections.sort(list, Collections.reverseOrder(new CategoryOrderComparator(this)));
                }
            }
            // load the list of months from the db
            UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connectionSource);
            // Widens the transaction range to whole months: minDate is the start of the earliest
            // month and maxDate the end of the latest.
            final Date minDate = DateUtils.startOfMonth(userTxnDao.getMinDate("date"));
            final Date maxDate = DateUtils.endOfMonth(userTxnDao.getMaxDate("date"));
            // Adds the start of each month while it is before maxDate's day, so a range touching
            // three calendar months yields three entries, oldest first.
            for(Date from = minDate; DateUtils.isBeforeDay(from, maxDate); from = DateUtils.addMonths(from, 1)){
                // Each entry is its own Date instance rather than the loop variable itself.
                final Date t = new Date(from.getTime());
                dates.add(t);
            }

            // load biller types and billers ...
            billerTypes = DaoFactory.getBillerTypeDao(connectionSource).queryForAll();
            for(BillerType bt : billerTypes) {
                billerTypesById.putIgnoreCase(String.valueOf(bt.getId()), bt);
                // The type with id 12 becomes the fallback returned for ids that were not loaded.
                if(bt.getId() == 12) {
                    billerTypesById.defaultValue = bt;
                }
            }
            // BillerTypeOrderComparator sorts descending, so reversing it leaves ascending order:
            // orders 3, 1, 2 become 1, 2, 3.
            Collections.sort(billerTypes, Collections.reverseOrder(new BillerTypeOrderComparator(this)));				

            for (Biller biller : DaoFactory.getBillerDao(connectionSource).queryForAll()) {
                String aliases = biller.getAliases();
                if(aliases == null){
                    aliases = "";
                }else{
                    aliases = aliases.trim();
                }
                // A biller without aliases is indexed under its own name.
                if(aliases.length()==0){
                    aliases = biller.getName();
                }
                // The pattern ,+ treats runs of commas as one separator: "A,,B " gives A and B
                // after trimming, and blank pieces are skipped below.
                String[] arr = aliases.split(",+");
                for (String a : arr) {
                    a = a.trim();
                    if(a.length()==0){
                        continue;
                    }
                    // The first biller to claim an alias keeps it, so query order decides
                    // conflicts.
                    if(billersByAlias.get(a)==null){
                        // someone there before us may have set it
                        billersByAlias.put(a, biller);
                    }
                }
                // A repeated biller id replaces the earlier biller here.
                billersById.put(biller.getId(), biller);

                try {
                    String billTypeIds = biller.getBillTypeIds();	            	
                    if(StringUtils.isNotEmpty(billTypeIds)) {
                        // Ids are parsed without trimming, so "1,x,0,4" files the biller under
                        // types 1 and 4, logs x and skips 0, because only positive ids are kept; "
                        // 4" with a leading space fails to parse.
                        String[] arr2 = billTypeIds.split(",");
                        for (String id : arr2) {
                            if(StringUtils.isNotEmpty(id)) {
                                try {
                                    int i = Integer.parseInt(id);
                                    if(i > 0) {
                                        List<Biller> list =  billersByBillerType.get(i);
                                        if(list == null) {
                                            list = new ArrayList<Biller>();
                                            billersByBillerType.put(i, list);
                                        }
                                        list.add(biller);
                                    }
                                } catch(NumberFormatException ignore) {
                                    Log.w("DataCache", "Exception mapping biller type to biller. BillerType id: " + id);
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    // Any other failure affects only this biller's type mapping; its alias and id
                    // entries are already stored, and the load continues with the next biller.
                    Log.w("DataCache", "Exception mapping biller type to biller. Biller: " + biller.getNormalizedName());
                }

            }
            // Only lists under biller type ids that were loaded get sorted by name; lists under
            // other ids keep query order.
            Collection<String> ks = billerTypesById.keySet();
            for(String id : ks) {
                try {
                    int bId = Integer.parseInt(id);
                    List<Biller> blr = billersByBillerType.get(bId);
                    if(blr != null && blr.size() > 1) {
                        Collections.sort(blr, new BillerNameComparator(this));
                    }
                } catch(NumberFormatException nfe) {
                    Log.w("DataCache", "Exception parsing BillerType Id: " + id);
                }
            }
			
            // end billers stuff

            // load bank stuff
            loadBanks(context, connectionSource, banksByName, banksById);

            // Templates are attached to the already loaded banks by bank id; a template whose bank
            // is absent is dropped.
            for (BankSmsTemplate bankSmsTemplate : DaoFactory.getBankSmsTemplateDao(connectionSource).queryForAll()) {
                Bank bank = banksById.get(bankSmsTemplate.getBankId());
                if(bank != null){
                    bank.addSmsTemplate(bankSmsTemplate);
                }
            }

            for (MerchantCategory merchantCategory : DaoFactory.getMerchantCategoryDao(connectionSource).queryForAll()) {
                // contains keeps merchant names unique in first-seen order, at the cost of a
                // linear scan per row.
                if(!merchantNames.contains(merchantCategory.getMerchantName())){
                    merchantNames.add(merchantCategory.getMerchantName());
                }
            }

            // Reached only when every step succeeded; the finally block decides whether to install
            // fallbacks based on this flag.
            initialized = true;
        }catch(SQLException e){
            errorCause = "SQLException";
            Log.e("DataCache", "SQL exception getting transactions", e);
        }
        finally {
            // On failure the fallbacks below are added to the partly built collections, which are
            // then assigned like a successful load and replace the previous data.
            if(!initialized) {
                // something went wrong, ensure the default empty categories are created
                Category defaultCategoryTmp = categoriesById.get(null); 
                if(defaultCategoryTmp == null) {
                    defaultCategory = Category.getDefaultCategory();
                    categoriesById.defaultValue = defaultCategory;
                    categoriesByTypeAndName.defaultValue = new DefaultValueMap<Category>(defaultCategory);
                    categoriesByType.defaultValue = Collections.emptyList();
                    categoriesByBucket.defaultValue = Collections.emptyList();
                }

                BillerType billerTypeTmp = billerTypesById.get(null);
                if(billerTypeTmp == null) {
                    billerTypeTmp = BillerType.getDefaultBillerType();
                    billerTypesById.defaultValue = billerTypeTmp;
                }
                // Leaves getBillerTypes with at least the fallback type when no biller types were
                // loaded.
                if(billerTypes.isEmpty()) {
                    billerTypes.add(billerTypeTmp);
                }
						
                // Keeps at least one month in the list used by the spinner.
                if(dates.isEmpty()){
                    dates.add(DateUtils.startOfMonth(null));
                }

                // report the failure
                Bundle b = new Bundle();
                // The failure event carries the cause plus the device model and manufacturer.
                b.putString("Cause", errorCause);
                b.putString("Model", Build.MODEL);
                b.putString("Manufacturer", Build.MANUFACTURER);
                Utils.logEvent(context, "Data Cache Init Failed", b);
            }
            // set all the data now
            this.banksByName = banksByName;
            this.banksById = banksById;
            this.dates = dates;
            this.categoriesById = categoriesById;
            this.categoriesByType = categoriesByType;
            this.categoriesByTypeAndName = categoriesByTypeAndName;
            this.merchantNames = merchantNames;
            this.categoriesByBucket = categoriesByBucket;
            this.billerTypes = billerTypes;
            this.billerTypesById = billerTypesById;
            this.billersByBillerType = billersByBillerType;
            this.billersByAlias = billersByAlias;
            this.billersById = billersById;
        }

    }

    /**
     * utility method to load banks from database given a connection source
     * @param context application context
     * @param connectionSource database connection
     * @param banksByName map of banks by name 
     * @param banksById map of banks by id
     * @throws SQLException database exceptions
     */
    public static void loadBanks(Context context,
                                 ConnectionSource connectionSource,
                                 Map<String, Bank> banksByName,
                                 Map<String, Bank> banksById) throws SQLException {
        // Banks come from getBanks for the app version; the first bank with a given name keeps
        // that name, and each alias is then added only if not already taken.
        for (Bank bank : DaoFactory.getBankDao(connectionSource).getBanks(Utils.getAppVersion(context))) {
            if(banksByName.get(bank.getName())==null){
                banksByName.put(bank.getName(), bank);
            }
            String aliases = bank.getAliases();
            if(aliases == null){
                aliases = "";
            }else{
                aliases = aliases.trim();
            }
            // Unlike billers, an empty alias list is only logged, since the bank is already
            // indexed under its name above.
            if(aliases.length()==0){
                Log.w("DataCache", "aliases not set for bank: " + bank.getName());
            }
            String[] arr = aliases.split(",+");
            for (String a : arr) {
                a = a.trim();
                if(a.length()==0){
                    continue;
                }
                if(banksByName.get(a)==null){
                    // someone there before us may have set it
                    banksByName.put(a, bank);
                }
            }
            // banksById is optional: callers that only need names may pass null.
            if(banksById != null) {
                banksById.put(bank.getId(), bank);
            }
        }
    }

    /** 
     * get the dates for which transactions are available to be shown
     * @return
     */
    public final ArrayList<Date> getDates(){
        return dates;
    }


    /**
     * Assume that the list is already sorted by date.
     * @param list
     * @param txn
     */
    public static void insertTransactionByDate(List<UserTransaction> list, UserTransaction txn) {
        // The list is kept newest first by day: a txn older than the last entry is appended, one
        // newer than the first goes in front, and otherwise a binary search finds the slot.
        if(list.size()==0){
            list.add(txn);
        } else if(DateUtils.isAfterDay(list.get(list.size()-1).getTxnDate(), txn.getTxnDate())) {
            //newest txn after the newest date in the list
            list.add(txn);
        } else if(DateUtils.isBeforeDay(list.get(0).getTxnDate(), txn.getTxnDate())){
            //txn goes in front of the first entry in the list
            list.add(0,txn);
        } else {
            //binary search for position in list
            int minI = 0;
            int maxI = list.size()-1;
            int middle = 0;
            while (minI <= maxI) {
                middle = (minI+maxI)/2;
                // An older txn belongs further toward the end of the list.
                if(DateUtils.isBeforeDay(txn.getTxnDate(), list.get(middle).getTxnDate())){
                    minI = middle + 1;
                }else if(DateUtils.isAfterDay(txn.getTxnDate(), list.get(middle).getTxnDate())){
                    maxI = middle - 1;
                } else {
                    // A txn on the same day as the middle entry is inserted just before it.
                    break;
                }
            }
            // no equal entry found: insert at the end of the search range
            if(minI > maxI) {
                // With days 10, 8, 5 and a txn on day 7, middle 1 moves minI to 2, middle 2 moves
                // maxI to 1, and the txn goes in at 2, giving 10, 8, 7, 5.
                middle = minI;
            }
            list.add(middle, txn);
        }
    }

    public final HashMap<String, Category> getCategoryMapByType(String type) {
        // Returns the live per-type name map; for an unseen type it returns the outer map's
        // fallback map, when one was installed.
        return  categoriesByTypeAndName.get(type);
    }


    public final DefaultValueMap<Category> getCategoriesById() {
        return categoriesById;
    }

    public final String getCategoryName(final String id) {
        Category category = categoriesById.get(id);
        // Unknown is returned only when the map has no fallback category installed.
        return category != null ? category.getName() : "Unknown";
    }

    public final List<Category> getCategoriesByType(String type){
        // Unseen types yield the immutable empty list; found types yield the live cached lists.
        return categoriesByType.get(type);
    }

    public final String getCategoryId(String name, String type){
        // Relies on the fallbacks set in loadCaches, so an unseen type or name resolves to the
        // fallback category's id.
        return  categoriesByTypeAndName.get(type).get(name).getCategoryId();
    }

    public final Map<String, Biller> getBillersByAlias() {
        return billersByAlias;
    }

    public final Map<String, Biller> getBillersById() {
        return billersById;
    }


    public final Map<String, Bank> getBanksByName() {
        return banksByName;
    }

    public final Map<String, Bank> getBanksById() {
        return banksById;
    }

    public final List<String> getMerchantNames() {
        return merchantNames;
    }

    public final List<Category> getCategoriesByBucket(String bucketName) {
        return categoriesByBucket.get(bucketName);
    }

    public final Category getDefaultCategory() {
        return defaultCategory;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final List<BillerType> getBillerTypes() {
        return billerTypes;
    }

    public final BillerType getBillerType(String id) {
        // Ids are the decimal string form of the biller type id; unknown ids return the fallback
        // type.
        return billerTypesById.get(id);
    }

    public final List<Biller> getBillersByBillerType(int billerType) {
        // SparseArray returns null for a type with no billers, not an empty list.
        return billersByBillerType.get(billerType);
    }

    /**
     * Caches contacts per address for the life of the instance; reload does not clear this map.
     */
    public final Contact getContact(String address) {

        if(contactCache == null) {
            contactCache = new HashMap<String, Contact>();
        }

        Contact c = contactCache.get(address);
        // A null result is stored too, but since get then returns null again, a missing contact is
        // queried again on every call.
        if(c == null) {

            try {
                // contactDao is set by loadCaches; an SQLException is logged and treated as no
                // contact.
                c = contactDao.queryForId(address);
            } catch (SQLException e) {
                Log.e("DataCache", "", e);
            }
            contactCache.put(address, c);
        }
        return c;
    }

}
