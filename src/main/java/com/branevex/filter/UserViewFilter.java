/*
 * Keeps one shared filter of which accounts and billers count as personal, business or hidden,
 * plus two show flags. load returns the cached filter, first trying JSON stored in the
 * user_view_filter preferences under "data", and falls back to a database pass over every
 * UserAccount and UserBiller. That pass rebuilds the id sets and saves them back to preferences.
 * invalidate marks the cache dirty, and reload forces a database pass.
 */
package com.branevex.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.DataHelper;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserViewFilter implements Serializable {

    private static DataHelper dataHelper;
    /**
     * Static fields are left out of the JSON, so only the flags and id sets are stored.
     */
    private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    private static Object lock = new Object();
    private static UserViewFilter instance = null;
    /**
     * Set by invalidate and cleared only by reload, so after invalidate each load call rereads the
     * database until reload runs.
     */
    private static boolean dirty = false;

    private boolean showPersonalAccounts = true, showBusinessAccounts = true;
    private Set<String> hiddenAccountIds = new HashSet<String>();
    private Set<String> personalAccountIds = new HashSet<String>();
    private Set<String> businessAccountIds = new HashSet<String>();
    private Set<Integer> hiddenBillerIds = new HashSet<Integer>();
    private Set<Integer> personalBillerIds = new HashSet<Integer>();
    private Set<Integer> businessBillerIds = new HashSet<Integer>();

    /**
     * Invalidates this filter. Subsequent calls to {@link #load} will reload the filter from db.
     */
    public static void invalidate() {
        dirty = true;
    }

    /**
     * Returns a local instance of UserViewFilter - must not be null.
     *
     * @return an instance of UserViewFilter
     */
    public static UserViewFilter getInstance() {
        // An object made here is not cached, so it holds the defaults and the next call makes
        // another one.
        return (instance != null) ? instance : new UserViewFilter();
    }

    /**
     * Loads the UserViewFilter instance.
     * Returns the cached instance or new instance loaded from persistent preferences,
     * if not already loaded, or previously invalidated. If no preference exists,
     * it loads data from database.
     */
    public static UserViewFilter load(Context context) {
        // The check outside the lock skips locking once loaded; inside it, preferences come first,
        // and the database is read only if no instance resulted or the filter is dirty.
        if (instance == null || dirty) {
            synchronized (lock) {
                loadFromPreferences(context);
                if (instance == null || dirty) {
                    loadFromDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reloads this instance from database.
     */
    public static UserViewFilter reload(Context context) {
        // Clears dirty so that later load calls use the cache again; the database is read even if
        // the cache is current.
        dirty = false;
        return loadFromDatabase(context);
    }

    /**
     * Loads the interested account and biller ids from database.
     *
     * @param context
     * @return a loaded instance of UserViewFilter
     */
    private static UserViewFilter loadFromDatabase(Context context) {
        try {
            // The pass fills an existing object, so flags restored from preferences survive; a new
            // object is made only when preferences hold none.
            if (instance == null) {
                loadFromPreferences(context);
                if (instance == null) instance = new UserViewFilter();
            }
            if (dataHelper == null) {
                dataHelper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
            }
            ConnectionSource conn = (dataHelper != null) ? dataHelper.getConnectionSource() : null;

            // With no connection the sets keep their old contents and nothing is saved.
            if (conn != null) {
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(conn);
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(conn);

                List<UserBiller> billers = billerDao.queryForAll();
                List<UserAccount> accounts = accountDao.queryForAll();
                List<String> hiddenAccountIds = new ArrayList<String>();
                List<String> personalAccountIds = new ArrayList<String>();
                List<String> businessAccountIds = new ArrayList<String>();
                // A label equal to "business" in any case goes to the business set and any other,
                // null included, to personal; hiding is tracked separately, so a hidden "Business"
                // account lands in both business and hidden.
                for (UserAccount account : accounts) {
                    if ("business".equalsIgnoreCase(account.getSystemLabel())) {
                        businessAccountIds.add(account.getId());
                    } else {
                        personalAccountIds.add(account.getId());
                    }
                    if (account.isHideAccountTxns()) {
                        hiddenAccountIds.add(account.getId());
                    }
                }

                List<Integer> hiddenBillerIds = new ArrayList<Integer>();
                List<Integer> personalBillerIds = new ArrayList<Integer>();
                List<Integer> businessBillerIds = new ArrayList<Integer>();
                for (UserBiller biller : billers) {
                    if ("business".equalsIgnoreCase(biller.getSystemLabel())) {
                        businessBillerIds.add(biller.getId());
                    } else {
                        personalBillerIds.add(biller.getId());
                    }
                    // Billers are hidden when inactive; no hide flag is read for them.
                    if (!biller.isActive()) {
                        hiddenBillerIds.add(biller.getId());
                    }
                }

                // Each set is replaced rather than cleared, so sets handed out earlier by the
                // getters keep the old ids; duplicate ids collapse here.
                instance.hiddenAccountIds = new HashSet<String>();
                instance.hiddenAccountIds.addAll(hiddenAccountIds);
                instance.personalAccountIds = new HashSet<String>();
                instance.personalAccountIds.addAll(personalAccountIds);
                instance.businessAccountIds = new HashSet<String>();
                instance.businessAccountIds.addAll(businessAccountIds);
                instance.hiddenBillerIds = new HashSet<Integer>();
                instance.hiddenBillerIds.addAll(hiddenBillerIds);
                instance.personalBillerIds = new HashSet<Integer>();
                instance.personalBillerIds.addAll(personalBillerIds);
                instance.businessBillerIds = new HashSet<Integer>();
                instance.businessBillerIds.addAll(businessBillerIds);
                saveToPreferences(context);
            }
        } catch (Exception e) {
            Log.e("UserViewFilter", "Failed to load UserViewFilter account data" + e);
        } finally {
            releaseHelper();
        }
        return instance;
    }

    private static void loadFromPreferences(Context context) {
        try {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        // Only an empty cache is filled: without stored JSON the instance stays
                        // null, and a read or parse error leaves it as it was.
                        SharedPreferences pref = context.getSharedPreferences("user_view_filter", Context.MODE_PRIVATE);
                        String json = pref.getString("data", null);
                        if (json != null) {
                            instance = gson.fromJson(json, UserViewFilter.class);
                            Log.i("UserViewFilter", "Loaded " + instance);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static void saveToPreferences(Context context) {
        try {
            if (instance != null) {
                synchronized (lock) {
                    Log.i("UserViewFilter", "Saving " + instance);
                    String json = gson.toJson(instance);
                    SharedPreferences pref = context.getSharedPreferences(
                            "user_view_filter", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the data is stored before this method
                    // returns.
                    pref.edit().putString("data", json).commit();
                }
            }
        } catch (Exception e) {
            Log.e("UserViewFilter", "Failed to load UserViewFilter data" + e);
        } catch (OutOfMemoryError e) {
            Log.e("UserViewFilter", "Failed to load UserViewFilter data" + e);
        }
    }

    /**
     * Sets the show flags.
     *
     * @return true if the values were modified.
     */
    public final boolean setShowFlags(Context context, boolean showPersonalAccounts, boolean showBusinessAccounts) {
        // Saves only on a change: flags (true, true) set to (true, false) are saved and return
        // true, while unchanged values return false; the save writes the cached instance, so the
        // change persists only when this object is that instance.
        if (showPersonalAccounts != this.showPersonalAccounts
                || showBusinessAccounts != this.showBusinessAccounts) {
            this.showPersonalAccounts = showPersonalAccounts;
            this.showBusinessAccounts = showBusinessAccounts;
            saveToPreferences(context);
            return true;
        } else {
            return false;
        }
    }

    public final boolean getShowPersonalAccounts() {
        return showPersonalAccounts;
    }

    public final boolean getShowBusinessAccounts() {
        return showBusinessAccounts;
    }

    /**
     * The getters return the live sets, so a caller's changes alter the filter and are written out
     * by the next save.
     */
    public final Set<String> getHiddenAccountIds() {
        return hiddenAccountIds;
    }

    public final Set<String> getBusinessAccountIds() {
        return businessAccountIds;
    }

    public final Set<Integer> getHiddenBillerIds() {
        return hiddenBillerIds;
    }

    public final Set<Integer> getBusinessBillerIds() {
        return businessBillerIds;
    }

    private static void releaseHelper() {
        // Releases only a helper this class took, and clears the field so the next pass takes a
        // fresh one.
        if (dataHelper != null) {
            BraneVexHelperManager.releaseHelper();
            dataHelper = null;
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UserViewFilter{");
        sb.append("showPersonalAccounts=").append(showPersonalAccounts);
        sb.append(", showBusinessAccounts=").append(showBusinessAccounts);
        sb.append(", hiddenAccountIds=").append(hiddenAccountIds);
        sb.append(", personalAccountIds=").append(personalAccountIds);
        sb.append(", businessAccountIds=").append(businessAccountIds);
        sb.append(", hiddenBillerIds=").append(hiddenBillerIds);
        sb.append(", personalBillerIds=").append(personalBillerIds);
        sb.append(", businessBillerIds=").append(businessBillerIds);
        sb.append('}');
        return sb.toString();
    }
}
