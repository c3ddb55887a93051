/*
 * Gives access to CloudFile rows keyed by String, and adds a bulk delete that matches the
 * origin_id column. Every other operation is inherited from BraneVexDaoImpl.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.CloudFile;

import java.sql.SQLException;

public class CloudFileDao extends BraneVexDaoImpl<CloudFile, String> {

	ObjectCache objectCache = null;

	public CloudFileDao(ConnectionSource cs) throws SQLException {
		super(cs, CloudFile.class);
	}

	public CloudFileDao(ConnectionSource cs, DatabaseTableConfig<CloudFile> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	public void deleteByOriginId(String originId) throws SQLException {
		DeleteBuilder<CloudFile, String> deleteBuilder = this.deleteBuilder();
		// With like, the value itself is the pattern, so a % or _ inside originId widens the set
		// of rows deleted.
		deleteBuilder.where().like("origin_id", originId);
		delete(deleteBuilder.prepare());
	}

}
