/*
 * Gives access to PkgInfo rows keyed by String, using only the operations inherited from
 * BraneVexDaoImpl; it does not override isSyncSupported.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.PkgInfo;

import java.sql.SQLException;

public class PkgInfoDao extends BraneVexDaoImpl<PkgInfo, String> {

    ObjectCache objectCache = null;

    public PkgInfoDao(ConnectionSource cs) throws SQLException {
	super(cs, PkgInfo.class);
    }

    public PkgInfoDao(ConnectionSource cs, DatabaseTableConfig<PkgInfo> tableConfig) throws SQLException {
	super(cs, tableConfig);
    }

}
