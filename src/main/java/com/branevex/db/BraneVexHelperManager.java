package com.branevex.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

/**
 * Hands out one shared open helper for the whole process, as ORMLite's OpenHelperManager does:
 * every getHelper must be paired with a releaseHelper, and the helper is closed when the last user
 * releases it. The helper is built by the loader of the first caller, from the application
 * context.
 */
public class BraneVexHelperManager {

    /**
     * Builds the helper the first time one is needed.
     */
    public interface OpenHelperLoader {
        OrmLiteSqliteOpenHelper loadHelper(Context context);
    }

    /**
     * Loader that opens the app's database through DataHelper.
     */
    public static OpenHelperLoader defaultOpenHelperLoader = new OpenHelperLoader() {
        @Override
        public OrmLiteSqliteOpenHelper loadHelper(Context context) {
            return new DataHelper(context);
        }
    };

    private static OrmLiteSqliteOpenHelper helper;
    private static int usageCount = 0;

    public static synchronized OrmLiteSqliteOpenHelper getHelper(Context context, OpenHelperLoader loader) {
        if (helper == null) {
            Context appContext = context.getApplicationContext();
            helper = loader.loadHelper(appContext != null ? appContext : context);
            usageCount = 0;
        }
        usageCount++;
        return helper;
    }

    /**
     * A release without a matching getHelper does nothing.
     */
    public static synchronized void releaseHelper() {
        if (helper == null) {
            return;
        }
        usageCount--;
        if (usageCount <= 0) {
            helper.close();
            helper = null;
            usageCount = 0;
            DaoManager.clearDaoCache();
        }
    }
}
