package com.branevex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.DatabaseTableConfigLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * Open helper of the app's database. Its connection source speaks BraneVexDatabaseType, so text
 * columns of tables created through it compare without case. The table configs of the raw
 * config file are read once more to build each table's DAO through DaoFactory and register it
 * with DaoManager: DaoManager.createDao (and so every DaoFactory getter) then hands out the
 * entity's own DAO class (a UserTransactionDao for UserTransaction) instead of a plain
 * BaseDaoImpl.
 */
public abstract class BraneVexSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "BraneVexSqliteOpenHelper";

    private static final DatabaseType DATABASE_TYPE = new BraneVexDatabaseType();

    public BraneVexSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                    int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
        connectionSource = new AndroidConnectionSource(this) {
            @Override
            public DatabaseType getDatabaseType() {
                return DATABASE_TYPE;
            }
        };
        registerDaos(context, configFileId);
    }

    /**
     * A table whose DAO cannot be built is logged and left to DaoManager's default.
     */
    private void registerDaos(Context context, int configFileId) {
        InputStream stream = context.getResources().openRawResource(configFileId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 4096);
            for (DatabaseTableConfig<?> config : DatabaseTableConfigLoader.loadDatabaseConfigFromReader(reader)) {
                try {
                    DaoManager.registerDao(connectionSource,
                            DaoFactory.getInstance().createDao(connectionSource, config, false));
                } catch (SQLException e) {
                    Log.e(TAG, "could not create the DAO of " + config.getDataClass(), e);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "could not read the table configs", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
